/*
 * Renders text as a QR code bitmap whose three finder-pattern centres are coloured. It encodes the
 * content once to learn the module count, then lets QRCodeWriter scale it to the requested size
 * with its default four-module quiet zone. The pixel size of one module and the left padding are
 * then used to find the 3x3 centre of each finder pattern while building the pixel array.
 */
package com.belroro.huiben.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.HashMap;
import java.util.Map;

public class QRCodeUtils {
    private final static String TAG = "QRCodeUtils";
    public static Bitmap generateBitmap(Context context, String content, int width, int height){
        // A width of 0 defaults to 400 dp when a context is given; a height of 0 copies the width.
        if (width == 0 && context != null){
            width = ScreenUtil.dip2px(context, 400);
        }
        if (height == 0){
            height = width;
        }
        LogUtils.e(TAG, "generateBitmap: " + width + "\t" + height);
        QRCodeWriter writer = new QRCodeWriter();
        Map<EncodeHintType, Object> map = new HashMap<EncodeHintType, Object>();
        map.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try{
            QRCode qrcode = Encoder.encode(content, ErrorCorrectionLevel.L, map);
            // Adds four quiet-zone modules on each side, e.g. a 21-module code gives 29.
            int widthWithMargin = qrcode.getMatrix().getWidth()+8;
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, map);
            int[] pixels = new int[width * height];
            // Left x of the first dark pixel, which is the padding QRCodeWriter leaves.
            int margin = matrix.getEnclosingRectangle()[0];
            // Pixels per module with integer division, e.g. 400 / 29 = 13; with padding 63 the
            // top-left centre spans x 89 to 128.
            int unit = width / widthWithMargin;
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    if (matrix.get(x, y)) {
                        // 左上、右上定位点的中心为红色，左下为蓝色
                        if ((x >= unit * 2 + margin && x <= unit * 5 + margin
                                && y >= unit * 2 + margin && y <= unit * 5 + margin)
                                || (x >= width - margin - unit * 5 && x <= width - margin - unit * 2
                                && y >= unit * 2 + margin && y <= unit * 5 + margin)) {
                            pixels[y * width + x] = 0xffff0000;
                        } else if (x >= unit * 2 + margin && x <= unit * 5 + margin
                                && y >= height - margin - unit * 5 && y <= height - margin - unit * 2) {
                            // Bottom-left finder centre.
                            pixels[y * width + x] = 0xff0084e8;
                        } else {
                            pixels[y * width + x] = 0xFF000000;
                        }
                    } else {
                        // Light modules and padding.
                        pixels[y * width + x] = 0x00ffffff;
                    }
                }
            }
            // Each row in pixels is width long, so the stride equals the width.
            return Bitmap.createBitmap(pixels, 0, width, width, height,
                    Bitmap.Config.RGB_565);

        }catch (WriterException e) {
            e.printStackTrace();
            // Encoding failures return null, so callers must check the result.
            return null;
        }
    }

}
