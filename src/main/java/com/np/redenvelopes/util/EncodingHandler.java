/*
 * Encodes a string as a UTF-8 QR code with ZXing, crops the surrounding white margin from the
 * matrix, and paints the result into an opaque black-and-white ARGB bitmap. createQRCode calls
 * deleteWhite before painting, so the bitmap's size follows the cropped matrix rather than
 * qrWidth.
 */
package com.np.redenvelopes.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public final class EncodingHandler {
	private static final int BLACK = 0xff000000; // base color  
 
	public static Bitmap createQRCode(String string, int qrWidth)
			throws WriterException {
		
		// The UTF-8 hint lets non-ASCII text, such as Chinese, be encoded.
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
 
		// The matrix is square with side qrWidth before the white border is cropped.
		BitMatrix matrix = new MultiFormatWriter().encode(string,
				BarcodeFormat.QR_CODE, qrWidth, qrWidth, hints);
		matrix = deleteWhite(matrix);// 删除白边
      // These are the cropped sizes, usually smaller than qrWidth.
      int width = matrix.getWidth();
      int height = matrix.getHeight(); 
      int[] pixels = new int[width * height];  
      // Pixels are stored row by row, so index y * width + x is the pixel at column x, row y.
      for (int y = 0; y < height; y++) {  
          int offset = y * width;  
          for (int x = 0; x < width; x++) {  

              if (matrix.get(x, y)){
                  pixels[offset + x] = BLACK ;
              }else{
            	  pixels[offset + x] = 0xffffffff;
              }
          }  
      }
      Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
      bitmap.setPixels(pixels, 0, width, 0, 0, width, height);  
		return bitmap;
	}
 
	/**  
  * 删除 二维码 白边  
  */  
 public static BitMatrix deleteWhite(BitMatrix matrix) {  
     // rec holds left, top, width and height of the area that contains set bits.
     int[] rec = matrix.getEnclosingRectangle();  
     int resWidth = rec[2] + 1;  
     int resHeight = rec[3] + 1;  
  
     BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);  
     resMatrix.clear();  
     for (int i = 0; i < resWidth; i++) {  
         for (int j = 0; j < resHeight; j++) {  
             // Shifts the area by its top-left corner, so the copy starts at (0, 0).
             if (matrix.get(i + rec[0], j + rec[1]))  
            	 resMatrix.set(i, j);  
         }  
     }  
     return resMatrix;  
 }  
}
