/*
 * Inflates the feedback layout into this RelativeLayout and returns the text typed in its
 * feedback_content field, or an empty string when that text is null.
 */
package com.welvirel.tl.player.edgemusic.DialogWelvirel;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirel.tl.player.edgemusic.R;

public class FeedbackView extends RelativeLayout{


    public FeedbackView(Context context) {
        super(context);
        initView(context);
    }
    private void initView(Context context){
        inflate(context, R.layout.feedback,this);

    }
    public String getContent(){
        TextView feedback_content= (TextView) findViewById(R.id.feedback_content);
        return feedback_content.getText()==null?"":feedback_content.getText().toString();
    }
}
