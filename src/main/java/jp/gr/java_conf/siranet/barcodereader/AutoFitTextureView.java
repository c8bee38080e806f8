/*
 * Adds no behaviour to TextureView. Its single two-argument constructor is the one that inflation
 * from a layout calls.
 */
package jp.gr.java_conf.siranet.barcodereader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The camera preview of the capture screen. BarcodeCaptureActivity sizes it through its layout
 * parameters.
 */
public class AutoFitTextureView extends TextureView {
    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
