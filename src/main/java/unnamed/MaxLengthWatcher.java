/*
 * Caps an EditText at maxLength characters by cutting the text back inside onTextChanged and then
 * restoring the cursor.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaxLengthWatcher implements TextWatcher {

	private int maxLength;
	private EditText editText;

	public MaxLengthWatcher(int maxLength, EditText editText) {
		this.maxLength = maxLength;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		Editable editable = editText.getText();
		int len = editable.length();
		// Setting the shortened text fires this watcher again, but by then the length equals
		// maxLength, so nothing more happens. Example: with maxLength 10, a paste leaves 13 chars
		// with the cursor at 13. The text becomes the first 10, the cursor position 13 exceeds 10,
		// so the toast shows and the cursor moves to 10.
		if (len > maxLength) {
			int selEndIndex = Selection.getSelectionEnd(editable);
			String str = editable.toString();
			String newStr = str.substring(0, maxLength);
			editText.setText(newStr);
			editable = editText.getText();

			int newLen = editable.length();
			if (selEndIndex > newLen) {
				ToastUtil.show("最多输入" + maxLength + "个字符");
				selEndIndex = editable.length();
			}
			Selection.setSelection(editable, selEndIndex);
		}

	}

	@Override
	public void afterTextChanged(Editable editable) {

	}
}
