package pic.reminder.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pic.reminder.android.R;

/**
 * Vertical wheel of text items. Dragging moves the choice by whole items, wrapping round at the
 * ends; when the finger lifts, the listener gets the item shown in the middle.
 */
public class PickerView extends View {

    /** Rows shown at once; one row is a third of the view's height. */
    private static final int VISIBLE_ITEMS = 3;

    private List<String> mDataList = new ArrayList<String>();
    private int mCurrentSelected = 0;
    private Paint mPaint;
    private float mLastDownY;
    /** How far the rows are dragged from their resting place, in pixels, less than half a row. */
    private float mMoveLen = 0;
    private onSelectListener mSelectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(ContextCompat.getColor(context, R.color.tab_hover));
    }

    public interface onSelectListener {
        void onSelect(String text);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> datas) {
        mDataList = datas;
        mCurrentSelected = 0;
        invalidate();
    }

    public void setSelected(int selected) {
        mCurrentSelected = selected;
        invalidate();
    }

    private float getItemHeight() {
        return Math.max(1, getHeight() / (float) VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = mDataList.size();
        if (size == 0) {
            return;
        }
        float itemHeight = getItemHeight();
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            float distance = i * itemHeight + mMoveLen;
            // Rows shrink and fade with their distance from the middle.
            float scale = 1 - 0.5f * Math.min(1, Math.abs(distance) / itemHeight);
            mPaint.setTextSize(itemHeight * 0.6f * scale);
            mPaint.setAlpha((int) (255 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float baseline = getHeight() / 2f + distance - (fm.descent + fm.ascent) / 2;
            canvas.drawText(mDataList.get(((mCurrentSelected + i) % size + size) % size), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int size = mDataList.size();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                float itemHeight = getItemHeight();
                // Dragging down brings the previous item to the middle, dragging up the next one.
                while (size > 0 && mMoveLen > itemHeight / 2) {
                    mMoveLen -= itemHeight;
                    mCurrentSelected = (mCurrentSelected - 1 + size) % size;
                }
                while (size > 0 && mMoveLen < -itemHeight / 2) {
                    mMoveLen += itemHeight;
                    mCurrentSelected = (mCurrentSelected + 1) % size;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null && size > 0) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
                break;
        }
        return true;
    }
}
