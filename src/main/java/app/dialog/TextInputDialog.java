/*
 * Shows a text-entry dialog on the UI thread and delivers the confirmed text to a ResultCallback,
 * or as a Widget message to a Handler2. Both public constructors go through the private one, which
 * turns on the game's guard, clips the initial text and posts run to the activity's UI thread. run
 * builds the dialog with this object as its button and cancel listener. The guard stays on until
 * onClick turns it off, whichever button ends the dialog.
 */
package app.dialog;

import Mine.Main.MiniBrowserActivity;
import Mine.Main.R;

import app.data.Widget;
import app.data.value.StringValue;
import app.main.GameMain;
import messages.Codes;
import messages.Handler2;
import app.view.GameView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public final class TextInputDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, Runnable
{
	public TextInputDialog(ResultCallback listener, String initialText, int maxLength, int minLength)
	{
		this(initialText, maxLength, minLength);
		this.listener = listener;
	}

	public TextInputDialog(Handler2 target, int typeId, int subtype, String initialText, int maxLength, int minLength)
	{
		this(initialText, maxLength, minLength);
		this.target = target;
		this.typeId = typeId;
		this.subtype = subtype;
	}

	/**
	 * Defaults kept by the callback constructor, which sets no target.
	 */
	private int typeId = Codes.codeAllTargets, subtype = Codes.codeChange;
	private Handler2 target;
	private ResultCallback listener;
	private String text;
	private int maxLength, minLength;

	private TextInputDialog(String initialText, int maxLength, int minLength)
	{
		GameMain.instance.guard.setActive(true);
		try
		{
			this.maxLength = maxLength;
			this.minLength = minLength;
			// Clips to maxLength, so "hello world" with maxLength 5 becomes "hello"; null passes
			// through and becomes "" on the next line.
			this.text = initialText = initialText != null && initialText.length() > maxLength ? initialText.substring(0, maxLength) : initialText;
			this.text = initialText == null ? "" : initialText;
			MiniBrowserActivity.instance.runOnUiThread(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// If posting fails, no dialog will ever reach onClick, so the guard is turned off
			// here.
			GameMain.instance.guard.setActive(false);
		}
	}

	private View contentView;
	private EditText inputField;

	public final String getInputText()
	{
		// Curly braces become square brackets, so "{a}" is returned as "[a]".
		return inputField.getText().toString().replace('{', '[').replace('}', ']');
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (which == AlertDialog.BUTTON_POSITIVE)
		{
			try
			{
				if (listener != null)
				{
					// The callback gets the dialog itself and reads the text through getInputText.
					listener.onResult(this);
				}
				if (target != null)
				{
					target.handle(new Widget(typeId, subtype, new StringValue(getInputText())));
				}
			}
			catch (Throwable e)
			{
				// Turns off the guard before rethrowing, since the line below is skipped.
				GameMain.instance.guard.setActive(false);
				throw e;
			}
		}
		GameMain.instance.guard.setActive(false);
	}

	/**
	 * Back or a touch outside the dialog answers it as the negative button does.
	 */
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
	}

	@Override
	public final void run()
	{
		if (text.length() > maxLength)
		{
			text = text.substring(0, maxLength);
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(GameView.context);
		builder.setTitle("Ввод текста");
		contentView = LayoutInflater.from(GameView.context).inflate(R.layout.text, null);
		inputField = (EditText) contentView.findViewById(R.id.editText);
		inputField.setText(text);
		// The filter stops typing past maxLength, matching the clipping of the initial text.
		inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		builder.setView(contentView);
		builder.setPositiveButton("Ок", this);
		builder.setNegativeButton("Отмена", this);
		builder.setOnCancelListener(this);
		builder.create().show();
	}

	@Override
	public final String toString()
	{
		return "CLASS{82}";
	}


}
