/*
 * Replacement for the outside barcode library's input image: a camera frame, turned upright by
 * its rotation.
 */
package e4;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class a_2 {
    public final Bitmap bitmap;

    private a_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static a_2 a(Bitmap bitmap, int rotationDegrees) {
        if (rotationDegrees == 0) {
            return new a_2(bitmap);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        return new a_2(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false));
    }
}
