package com.np.redenvelopes.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.np.redenvelopes.R;
import com.np.redenvelopes.util.ImageUtil;

/**
 * One guide page that shows a single image resource.
 */
public class GuideFragment extends Fragment {

    @BindView(R.id.img_guide)
    ImageView img_guide;

    private int res;

    /**
     * Must be called before the fragment is added, because the image is kept in its arguments,
     * which a fragment the system recreates gets back. Returns this so calls can be chained.
     */
    public GuideFragment setImage(int res){
        this.res = res;
        Bundle bundle = new Bundle();
        bundle.putInt("res", res);
        setArguments(bundle);
        return this;
    }

    public void init(){
        if(getArguments() != null) res = getArguments().getInt("res");
        new ImageUtil().loadImage(getContext(),res,img_guide);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide,container,false);
        ButterKnife.bind(this,view);
        // Runs after binding because it needs img_guide.
        init();
        return view;
    }
}
