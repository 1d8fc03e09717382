/*
 * Builds a progress dialog with an optional caption and a round progress bar. Callers set the text
 * on the Builder before create, then call Builder.setProgress, which reaches the bar captured
 * during create.
 */
package com.brinedor.instapage.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.instapage.R;

public class CircleStyleDialog extends Dialog {


    public CircleStyleDialog(Context context) {
        super(context);
    }

    public CircleStyleDialog(Context context, int theme) {
        super(context, theme);


    }

    public static class Builder {
        private Context context;

        private View contentView;
        private RoundProgressBar progressBar;
        private String texString;
        private RelativeLayout bg;

        public Builder(Context context) {
            this.context = context;
        }

        public void setText(String text) {
            texString = text;
        }

        public void setText(int text) {
            // Resolves the string resource when called; like the String overload, it must come
            // before create to affect the caption.
            texString = context.getResources().getString(text);
        }

        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }

        public CircleStyleDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CircleStyleDialog dialog = new CircleStyleDialog(context, R.style.CircleDialog);
            View layout = inflater.inflate(R.layout.dialog_circle_style_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            String title = "";
            // A null or empty text leaves the caption INVISIBLE, which keeps its space in the
            // layout, rather than removing it.
            if (!TextUtils.isEmpty(texString)) {
                title = texString;
            }
            if (title.equals("")) {
                ((TextView) layout.findViewById(R.id.upload)).setVisibility(View.INVISIBLE);
            } else {
                ((TextView) layout.findViewById(R.id.upload)).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.upload)).setText(title);
            }

            bg = (RelativeLayout) layout.findViewById(R.id.background_layout);
            // The background is drawn at 80 percent opacity.
            bg.setAlpha((float) 0.8);

            // Stored on the builder so setProgress can update the bar after the dialog is shown; a
            // call made before create does nothing because the field is still null.
            progressBar = (RoundProgressBar) layout.findViewById(R.id.progress_bar);

            dialog.setContentView(layout);
            return dialog;
        }

        public void setProgress(int progress) {
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        }

    }
}
