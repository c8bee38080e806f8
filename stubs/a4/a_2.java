/*
 * Replacement for the outside barcode library's scanner, handing the decoding on to ZXing: it
 * finds every 1D and 2D code of ZXing's formats in an image.
 */
package a4;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import l3.i_2;

public class a_2 {
    private static final Map<DecodeHintType, Object> HINTS = Map.of(DecodeHintType.TRY_HARDER, true);

    /** Decodes the image at once; the task hands on the codes found, none when there is none. */
    public i_2<List<b4.a_2>> z(e4.a_2 image) {
        Bitmap bitmap = image.bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        List<b4.a_2> barcodes = new ArrayList<>();
        try {
            for (Result result : new GenericMultipleBarcodeReader(new CodeReader()).decodeMultiple(binaryBitmap, HINTS)) {
                barcodes.add(new b4.a_2(result.getText()));
            }
        } catch (NotFoundException e) {
            // No code in the image: the list stays empty.
        }
        return new i_2<>(barcodes);
    }

    /**
     * ZXing's reader, but a code ends at its own end: ZXing takes the start of a code to the right
     * of an EAN code for that code's add-on, and the search for more codes would then skip it.
     */
    private static class CodeReader implements Reader {
        private final MultiFormatReader reader = new MultiFormatReader();

        @Override
        public Result decode(BinaryBitmap image) throws NotFoundException {
            return decode(image, null);
        }

        @Override
        public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException {
            Result result = reader.decode(image, hints);
            Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
            if (metadata == null || !metadata.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
                return result;
            }
            return new Result(result.getText(), result.getRawBytes(), Arrays.copyOf(result.getResultPoints(), 2), result.getBarcodeFormat());
        }

        @Override
        public void reset() {
            reader.reset();
        }
    }
}
