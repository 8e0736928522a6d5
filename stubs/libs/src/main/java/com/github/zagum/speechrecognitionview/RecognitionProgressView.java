// Stand-in for Android-SpeechRecognitionView (com.github.zagum:Android-SpeechRecognitionView): the library
// is not served by any registry reachable here. Only what com.app.jitya calls, written from its call sites.
package com.github.zagum.speechrecognitionview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of rounded bars, one per colour. It listens to the SpeechRecognizer itself, passes every
 * callback on to the listener set with setRecognitionListener, and while playing scales each bar
 * between a dot and its maximum height by the RMS level of the speech.
 */
public class RecognitionProgressView extends View {

    private static final float MIN_RMS_DB = -2f;
    private static final float MAX_RMS_DB = 10f;

    private RecognitionListener recognitionListener;
    private int[] colors = {Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY};
    private int[] maxHeightsDp = {20, 20, 20, 20, 20};
    private float level;
    private boolean playing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();

    public RecognitionProgressView(Context context) {
        super(context);
    }

    public RecognitionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecognitionProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpeechRecognizer(SpeechRecognizer recognizer) {
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                if (recognitionListener != null) recognitionListener.onReadyForSpeech(params);
            }

            @Override
            public void onBeginningOfSpeech() {
                if (recognitionListener != null) recognitionListener.onBeginningOfSpeech();
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                if (recognitionListener != null) recognitionListener.onRmsChanged(rmsdB);
                if (playing) {
                    level = Math.max(0f, Math.min(1f, (rmsdB - MIN_RMS_DB) / (MAX_RMS_DB - MIN_RMS_DB)));
                    invalidate();
                }
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
                if (recognitionListener != null) recognitionListener.onBufferReceived(buffer);
            }

            @Override
            public void onEndOfSpeech() {
                if (recognitionListener != null) recognitionListener.onEndOfSpeech();
            }

            @Override
            public void onError(int error) {
                if (recognitionListener != null) recognitionListener.onError(error);
            }

            @Override
            public void onResults(Bundle results) {
                if (recognitionListener != null) recognitionListener.onResults(results);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                if (recognitionListener != null) recognitionListener.onPartialResults(partialResults);
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
                if (recognitionListener != null) recognitionListener.onEvent(eventType, params);
            }
        });
    }

    public void setRecognitionListener(RecognitionListener listener) {
        recognitionListener = listener;
    }

    /** One colour per bar. */
    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /** The tallest each bar may grow, in dp, by bar. */
    public void setBarMaxHeightsInDp(int[] heights) {
        maxHeightsDp = heights;
        invalidate();
    }

    /** Bars start following the speech level. */
    public void play() {
        playing = true;
        invalidate();
    }

    /** Bars stop following the speech level and fall back to dots. */
    public void stop() {
        playing = false;
        level = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float width = 6 * dp;
        float gap = 4 * dp;
        int count = colors.length;
        float left = (getWidth() - count * width - (count - 1) * gap) / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float max = (i < maxHeightsDp.length ? maxHeightsDp[i] : 20) * dp;
            float height = width + (max - width) * level;
            float x = left + i * (width + gap);
            bar.set(x, centerY - height / 2f, x + width, centerY + height / 2f);
            paint.setColor(colors[i]);
            canvas.drawRoundRect(bar, width / 2f, width / 2f, paint);
        }
    }
}
