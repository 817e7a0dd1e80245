/*
 * Stand-in for libstreaming's SurfaceView, which no registry here serves: written from
 * ContegoApp's calls. An audio-only session draws no preview, so Android's SurfaceView suffices.
 */
package net.majorkernelpanic.streaming.gl;

import android.content.Context;
import android.util.AttributeSet;

public class SurfaceView extends android.view.SurfaceView {
    public SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
