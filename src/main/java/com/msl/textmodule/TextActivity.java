/*
 * Shows a live preview of the overlay text in an AutoResizeTextView styled from the incoming
 * bundle. It returns the whole bundle with only the text replaced. The preview takes its colour,
 * shadow and font from the bundle, and a watcher on the input copies each edit into it.
 */
package com.msl.textmodule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dorvinia.backgrounderaser.R;

/**
 * Edits the text of a text overlay. It is started with the overlay's bundle (X, Y, wi, he, text,
 * fontName, tColor, tAlpha, shadowColor, shadowProg, bgDrawable, bgColor, bgAlpha, rotation) and
 * returns the same keys with the edited text. An empty text or Back cancels.
 */
public class TextActivity extends Activity {

    private EditText textInput;
    private AutoResizeTextView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        // When the activity starts without extras, every lookup falls back to its default and the
        // result carries only the text.
        final Bundle properties = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

        textInput = findViewById(R.id.textInput);
        preview = findViewById(R.id.textPreview);
        preview.setTextColor(properties.getInt("tColor", Color.WHITE));
        // shadowProg becomes the shadow radius, with no offset, so the shadow sits directly under
        // the text; the defaults are radius 5 in black.
        preview.setShadowLayer(properties.getInt("shadowProg", 5), 0, 0, properties.getInt("shadowColor", Color.BLACK));
        String fontName = properties.getString("fontName", "");
        if (fontName != null && !fontName.isEmpty()) {
            // createFromAsset throws when the asset can't be read as a font; the preview then
            // keeps its default typeface.
            try {
                preview.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                preview.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The text is set after the watcher is added, so the starting text also reaches the
        // preview.
        textInput.setText(properties.getString("text", ""));

        findViewById(R.id.textCancelButton).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.textDoneButton).setOnClickListener(v -> {
            String text = textInput.getText().toString();
            // Whitespace-only input counts as empty. Text with content is returned untrimmed, so "
            // hi " stays " hi ".
            if (text.trim().isEmpty()) {
                setResult(RESULT_CANCELED);
            } else {
                // Copying the incoming bundle hands position, size, colours and rotation back to
                // the caller unchanged.
                Bundle result = new Bundle(properties);
                result.putString("text", text);
                setResult(RESULT_OK, new Intent().putExtras(result));
            }
            finish();
        });
    }
}
