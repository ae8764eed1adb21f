/*
 * Helpers for layout params, text fitting, dialogs and toasts. The resource-ID overloads resolve
 * their strings and hand them to the String versions. The dialog helpers differ in what their
 * buttons do. Plain alerts only close the dialog. Exit prompts finish the activity on the positive
 * button. alertExitMessage(Activity, String) cannot be dismissed and finishes the activity when OK
 * is pressed.
 */
package com.gartatro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatro.MathUtil;
import com.priralio.smart002v.R;

public class ViewUtils {
	/**
	 * Like the other params helpers, fills the parent's width and wraps content height.
	 */
	public static ViewGroup.LayoutParams defaultParams() {
		return new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Margins are taken as given, in pixels.
	 */
	public static RelativeLayout.LayoutParams relativeParams(int l, int t, int r, int b) {
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		p.leftMargin = l;
		p.topMargin = t;
		p.rightMargin = r;
		p.bottomMargin = b;
		return p;
	}

	public static ViewGroup.MarginLayoutParams marginParams(int l, int t, int r, int b) {
		ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		p.leftMargin = l;
		p.topMargin = t;
		p.rightMargin = r;
		p.bottomMargin = b;
		return p;
	}

	/**
	 * Builds from MarginLayoutParams so the four margins carry over into the row params.
	 */
	public static TableRow.LayoutParams tableRowParams(int l, int t, int r, int b) {
		return new TableRow.LayoutParams(ViewUtils.marginParams(l,t,r,b));
	}
	
	/**
	 * Shrinks the size in proportion when the text is too wide, assuming width grows linearly with
	 * size. Example: a width of 300 at size 20 in a space of 200 gives 200*20/300 ≈ 13.33. Text
	 * that fits keeps its size.
	 */
	public static float getAbleSingleLineTextSize( String text, int width, int textSize )
	{
		float totalWidth = getTextWidth( text, textSize);
		if ( totalWidth < width )
			return textSize;
		
		return (width * textSize)/totalWidth;
	}
	
	/**
	 * Sums per-character widths measured by a fresh Paint with only the text size set, so a view's
	 * typeface or other paint settings are not taken into account.
	 */
	public static float getTextWidth( String text, float textSize )
	{
		Paint p = new Paint();
		p.setTextSize(textSize);
		float[] textWidths = new float[text.length()];
		p.getTextWidths(text, textWidths);
		return MathUtil.sum(textWidths);
	}
	
	public static float getTextWidth( TextView textView)
	{
		// getTextSize is in pixels, so the width is measured at the size actually drawn.
		return getTextWidth(textView.getText().toString(), textView.getTextSize());
	}

	/**
	 * The returned listener asks for confirmation before starting ACTION_CALL with the given URI.
	 * Its two button labels are fixed strings, not resources.
	 */
	public static View.OnClickListener callListener(final Activity activity, final String telUri, final String message) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(v.getContext())
				.setMessage(message)
				.setPositiveButton("연결", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(telUri));
						// NEW_TASK lets the call start outside the calling task's stack.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(i);
					}

				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
			}
		};	
	}

    /**
     * Alert with a single OK button that only closes the dialog.
     */
    public static void showAlertMessage(Context context, String alertMessage)
    {
        new AlertDialog.Builder(context)
        .setMessage(alertMessage)
        .setNegativeButton(context.getString(R.string.OK_MSG), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * The listener runs whenever the dialog goes away, whether through OK or by being canceled.
     */
    public static void showAlertMessage(Context context, String alertMessage, DialogInterface.OnDismissListener l) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setOnDismissListener(l);
        alertDialog.setMessage(alertMessage);
        alertDialog.setButton(context.getString(R.string.OK_MSG),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Same as the plain alert, with a title added.
     */
    public static void showAlertMessage(Context context, String title, String alertMessage)
    {
        new AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(alertMessage)
        .setNegativeButton(context.getString(R.string.OK_MSG), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

	/**
	 * Resolves the resource and shows the plain alert.
	 */
	public static void showAlertMessage(Context context, int resId)
	{
		showAlertMessage(context, context.getString(resId));
	}

    /**
     * Resolves the resource and shows the alert with a dismiss listener.
     */
    public static void showAlertMessage(Context context, int resId, DialogInterface.OnDismissListener l)
    {
        showAlertMessage(context, context.getString(resId), l);
    }

	/**
	 * Resolves both the title and the message resources before showing the titled alert.
	 */
	public static void showAlertMessage(Context context, int resIdTitle, int resIdMessage)
	{
		showAlertMessage(context, context.getString(resIdTitle), context.getString(resIdMessage));
	}

	/**
	 * Uses the app's yes/no labels: yes finishes the activity, no only closes the dialog.
	 */
	public static void showExitMessage(Activity activity, String message)
	{
		showExitMessage(activity, message, activity.getString(R.string.YES_MSG), activity.getString(R.string.NO_MSG));
	}

	/**
	 * Resolves the message resource before using the same yes/no labels.
	 */
	public static void showExitMessage(Activity activity, int resId)
	{
		showExitMessage(activity, activity.getString(resId), activity.getString(R.string.YES_MSG), activity.getString(R.string.NO_MSG));
	}

	/**
	 * The positive button finishes the activity; the negative button cancels the dialog and leaves
	 * the activity running.
	 */
	public static void showExitMessage(final Activity activity, String message, String positive, String negative)
	{
		new AlertDialog.Builder(activity)
		.setMessage(message)
		.setPositiveButton(positive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		})
		.setNegativeButton(negative, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * Same as the four-argument version, with a title added.
	 */
	public static void showExitMessage(final Activity activity, String title, String message, String positive, String negative)
	{
		new AlertDialog.Builder(activity)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(positive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		})
		.setNegativeButton(negative, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * Short toast centered on the screen instead of at the default position.
	 */
	public static void showToast(Context context, String message)
	{
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Resolves the resource before showing the same centered short toast.
	 */
	public static void showToast(Context context, int resId)
	{
		Toast toast = Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
    
    /**
     * Despite the name, this only shows the plain OK alert and does not finish anything.
     */
    public static void alertExitMessage(Context context, int resId)
    {
    	showAlertMessage(context, context.getString(resId));
    }

	/**
	 * Non-cancelable, so back or an outside touch cannot close it; only OK closes it, and OK also
	 * finishes the activity. The telephony failures in SystemUtils use this dialog.
	 */
	public static void alertExitMessage(final Activity activity, String alertMessage)
	{
		new AlertDialog.Builder(activity)
		.setMessage(alertMessage)
		.setCancelable(false)
		.setNegativeButton(activity.getString(R.string.OK_MSG), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				activity.finish();
			}
		}).show();
	}
}
