// Stand-in for the AwesomeDialog library (not served here): the same chained setters, shown as an AlertDialog
// whose icon sits on a coloured circle and whose one button runs the Closure and closes the dialog.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.Button;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeSuccessDialog {
    private final Context context;
    private final AlertDialog.Builder builder;
    private int circleColor, buttonColor, buttonTextColor;
    private Closure closure;

    public AwesomeSuccessDialog(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public AwesomeSuccessDialog setTitle(int title) {
        builder.setTitle(title);
        return this;
    }

    public AwesomeSuccessDialog setMessage(int message) {
        builder.setMessage(message);
        return this;
    }

    public AwesomeSuccessDialog setColoredCircle(int color) {
        circleColor = context.getColor(color);
        return this;
    }

    public AwesomeSuccessDialog setDialogIconAndColor(int icon, int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(circleColor);
        Drawable image = context.getDrawable(icon).mutate();
        image.setTint(context.getColor(color));
        builder.setIcon(new LayerDrawable(new Drawable[]{circle, image}));
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonText(String text) {
        builder.setPositiveButton(text, (dialog, which) -> {
            if (closure != null) {
                closure.exec();
            }
        });
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonbackgroundColor(int color) {
        buttonColor = context.getColor(color);
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonTextColor(int color) {
        buttonTextColor = context.getColor(color);
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonClick(Closure closure) {
        this.closure = closure;
        return this;
    }

    public AwesomeSuccessDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public AlertDialog show() {
        AlertDialog dialog = builder.show();
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setBackgroundColor(buttonColor);
        button.setTextColor(buttonTextColor);
        return dialog;
    }
}
