/*
 * Shows the about layout in a full-height dialog; onCreate looks up its six text views, and the
 * three setters fill the first three. The setters write to fields assigned only in onCreate, so
 * they must be called after the dialog has been created, for example after show(), or they hit
 * null fields.
 */
package com.Zalratec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.is90.Reader3.R;

public final class AboutDialog extends Dialog {
	private TextView aboutText1, aboutText2, aboutText3, aboutText4,
			aboutText5, aboutText6;

	public AboutDialog(Context context) {
		super(context, R.style.FullHeightDialog);
	}
	
	public final void setAboutText1(String aboutText1)
	{
		this.aboutText1.setText(aboutText1);
	}

	public final void setAboutText2(String aboutText2)
	{
		this.aboutText2.setText(aboutText2);
	}

	public final void setAboutText3(String aboutText3)
	{
		this.aboutText3.setText(aboutText3);
	}

    @Override  
    protected final void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.about);  
          
        aboutText1 = (TextView) this.findViewById(R.id.aboutText1);
        aboutText2 = (TextView) this.findViewById(R.id.aboutText2);
        aboutText3 = (TextView) this.findViewById(R.id.aboutText3);
        aboutText4 = (TextView) this.findViewById(R.id.aboutText4);
        aboutText5 = (TextView) this.findViewById(R.id.aboutText5);
        aboutText6 = (TextView) this.findViewById(R.id.aboutText6);

    }
}
