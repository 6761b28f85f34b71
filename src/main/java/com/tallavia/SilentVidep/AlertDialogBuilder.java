/*
 * Wraps a platform AlertDialog around one inflated layout. The setters fill and reveal that
 * layout's title, message, list and button views, show() builds and shows the dialog from the
 * builder, and dismiss() closes it. setCancelable only counts if it is called before show(),
 * because the builder reads it at that moment.
 */
package com.tallavia.SilentVidep;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The app's dialog: a title, a message or a list, and up to three buttons, in one layout. A
 * button without a listener only closes the dialog; a listener closes it itself with dismiss().
 */
public class AlertDialogBuilder {
	final Context context;
	final View view;
	final AlertDialog.Builder builder;
	AlertDialog dialog;

	public AlertDialogBuilder(Context context) {
		this.context = context;
		// Inflated without a parent, so the builder takes the bare layout as its content view.
		view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
		builder = new AlertDialog.Builder(context).setView(view);
	}

	public void setTitle(int resId) {
		setTitleText(context.getString(resId));
	}

	public void setTitleText(String title) {
		TextView textView = view.findViewById(R.id.textViewTitle);
		textView.setText(title);
		// Each setter makes its view visible; parts that are never set keep whatever visibility
		// the layout gives them.
		textView.setVisibility(View.VISIBLE);
	}

	public void setMessage(int resId) {
		TextView textView = view.findViewById(R.id.textViewMessage);
		textView.setText(resId);
		textView.setVisibility(View.VISIBLE);
	}

	/** The listener gets the clicked row's position. */
	public void setItems(String[] items, AdapterView.OnItemClickListener listener) {
		ListView listView = view.findViewById(R.id.listViewItems);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		// A row click does not close the dialog, so the listener must call dismiss() itself.
		listView.setOnItemClickListener(listener);
		listView.setVisibility(View.VISIBLE);
	}

	public void setPositiveButton(int resId, View.OnClickListener listener) {
		setButton(R.id.buttonPositive, context.getString(resId), listener);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		setButton(R.id.buttonPositive, text, listener);
	}

	public void setNegativeButton(int resId, View.OnClickListener listener) {
		setButton(R.id.buttonNegative, context.getString(resId), listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(R.id.buttonNegative, text, listener);
	}

	public void setNeutralButton(int resId, View.OnClickListener listener) {
		setButton(R.id.buttonNeutral, context.getString(resId), listener);
	}

	/**
	 * Shared by all the button setters, with id picking one of the three buttons. Calling a setter
	 * twice for the same button replaces its text and its listener.
	 */
	void setButton(int id, String text, final View.OnClickListener listener) {
		Button button = view.findViewById(id);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		// A null listener is swapped for one that only dismisses, so a plain closing button needs
		// no code.
		button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setCancelable(boolean cancelable) {
		builder.setCancelable(cancelable);
	}

	public void show() {
		// Keeps the shown dialog so that dismiss() has something to close.
		dialog = builder.show();
	}

	public void dismiss() {
		// dialog is null before show(), so dismissing early does nothing.
		if (dialog != null) dialog.dismiss();
	}
}
