package com.tooltip;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the tooltip library com.github.vihtarb:tooltip (class com.tooltip.Tooltip), which
 * no registry here serves. Only the members the app calls: a text bubble in a PopupWindow shown
 * under an anchor view, dismissed by a tap that is passed to the click listener.
 */
public final class Tooltip {
    public interface OnClickListener {
        void onClick(Tooltip tooltip);
    }

    // The app reads this field by reflection to centre the text.
    private final PopupWindow mPopupWindow;
    private final View mAnchorView;

    private Tooltip(Builder builder) {
        Context context = builder.anchor.getContext();
        mAnchorView = builder.anchor;
        LinearLayout content = new LinearLayout(context);
        content.setBackgroundColor(builder.backgroundColor);
        content.setPadding(builder.padding, builder.padding, builder.padding, builder.padding);
        TextView text = new TextView(context);
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        content.addView(text);
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final OnClickListener listener = builder.onClickListener;
        content.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this);
            }
        });
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /**
     * Always drops below the anchor as a plain box; the library places the bubble by its gravity
     * and draws an arrow toward the anchor.
     */
    private void show() {
        mPopupWindow.showAsDropDown(mAnchorView, 0, 0, Gravity.CENTER_HORIZONTAL);
    }

    public static final class Builder {
        private final View anchor;
        private CharSequence text = "";
        private int backgroundColor = 0xFF333333;
        private int textColor = 0xFFFFFFFF;
        private int padding;
        private OnClickListener onClickListener;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        public Builder setText(int resId) {
            text = anchor.getContext().getString(resId);
            return this;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        /** Padding from a dimension resource. */
        public Builder setPadding(int dimenRes) {
            padding = anchor.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            onClickListener = listener;
            return this;
        }

        public Tooltip show() {
            Tooltip tooltip = new Tooltip(this);
            tooltip.show();
            return tooltip;
        }
    }
}
