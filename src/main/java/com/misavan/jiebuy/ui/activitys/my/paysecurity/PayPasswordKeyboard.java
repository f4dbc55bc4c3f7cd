/*
 * Drives a six-cell PIN entry from ten on-screen digit keys and a delete key, keeping the entered
 * digits in a list and reporting to a KeyboardCallback. appendDigit fills the next cell and, when
 * the sixth digit lands, hands the joined digits to onPasswordComplete. deleteLast and clearInput
 * empty cells and report onInputChanged. The views are looked up by id inside the given root view,
 * so that view must contain all eighteen ids.
 */
package com.misavan.jiebuy.ui.activitys.my.paysecurity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 支付密码输入框
 *
 */
public class PayPasswordKeyboard implements View.OnClickListener {
	private TextView passwordChar1,passwordChar2,passwordChar3,
		passwordChar4,passwordChar5,passwordChar6;
	
	private TextView digitKey1,digitKey2,digitKey3,
		digitKey4,digitKey5,digitKey6,digitKey7,
		digitKey8,digitKey9,digitKey0;
	
	private TextView blankKey;
	private ImageButton deleteKey;
	
	/**
	 * Digits in entry order; its size, 0 to 6, equals the number of filled cells and picks the
	 * cell each edit touches.
	 */
	private List<String> inputDigits = new ArrayList<String>();
	
	public PayPasswordKeyboard(View view,KeyboardCallback callback){
		// The callback is set first; every key handler can reach it, so it must be non-null.
		this.callback = callback;
		passwordChar1 = (TextView) view.findViewById(R.id.iv_pay_password_char1);
		passwordChar2 = (TextView) view.findViewById(R.id.iv_pay_password_char2);
		passwordChar3 = (TextView) view.findViewById(R.id.iv_pay_password_char3);
		passwordChar4 = (TextView) view.findViewById(R.id.iv_pay_password_char4);
		passwordChar5 = (TextView) view.findViewById(R.id.iv_pay_password_char5);
		passwordChar6 = (TextView) view.findViewById(R.id.iv_pay_password_char6);
		digitKey1 = (TextView) view.findViewById(R.id.iv_pay_password_key1);
		digitKey2 = (TextView) view.findViewById(R.id.iv_pay_password_key2);
		digitKey3 = (TextView) view.findViewById(R.id.iv_pay_password_key3);
		digitKey4 = (TextView) view.findViewById(R.id.iv_pay_password_key4);
		digitKey5 = (TextView) view.findViewById(R.id.iv_pay_password_key5);
		digitKey6 = (TextView) view.findViewById(R.id.iv_pay_password_key6);
		digitKey7 = (TextView) view.findViewById(R.id.iv_pay_password_key7);
		digitKey8 = (TextView) view.findViewById(R.id.iv_pay_password_key8);
		digitKey9 = (TextView) view.findViewById(R.id.iv_pay_password_key9);
		digitKey0 = (TextView) view.findViewById(R.id.iv_pay_password_key0);
		blankKey = (TextView) view.findViewById(R.id.iv_pay_password_key11);
		deleteKey = (ImageButton) view.findViewById(R.id.iv_pay_password_key12);
		
		// The cells and the blank key get this listener too, but onClick has no case for their
		// ids, so tapping them does nothing.
		passwordChar1.setOnClickListener(this);
		passwordChar2.setOnClickListener(this);
		passwordChar3.setOnClickListener(this);
		passwordChar4.setOnClickListener(this);
		passwordChar5.setOnClickListener(this);
		passwordChar6.setOnClickListener(this);
		digitKey1.setOnClickListener(this);
		digitKey2.setOnClickListener(this);
		digitKey3.setOnClickListener(this);
		digitKey4.setOnClickListener(this);
		digitKey5.setOnClickListener(this);
		digitKey6.setOnClickListener(this);
		digitKey7.setOnClickListener(this);
		digitKey8.setOnClickListener(this);
		digitKey9.setOnClickListener(this);
		digitKey0.setOnClickListener(this);
		deleteKey.setOnClickListener(this);
		blankKey.setOnClickListener(this);
	}
	
	public void deleteLast(){
		// The size picks the cell of the last digit: with 3 digits the third cell is reset to a
		// space and index 2 is removed. An empty list returns without notifying.
		int size = inputDigits.size();
		if(size == 1){
			passwordChar1.setText(" ");
		}else if(size == 2){
			passwordChar2.setText(" ");
		}else if(size == 3){
			passwordChar3.setText(" ");
		}else if(size == 4){
			passwordChar4.setText(" ");
		}else if(size == 5){
			passwordChar5.setText(" ");
		}else if(size == 6){
			passwordChar6.setText(" ");
		}else{
			return;
		}
		inputDigits.remove(size - 1);
		callback.onInputChanged();
	}
	
	public void appendDigit(String digit){
		// The size picks the next free cell, which gets empty text; a seventh digit is ignored,
		// and appending does not call onInputChanged.
		int size = inputDigits.size();
		if(size == 0){
			passwordChar1.setText("");
			inputDigits.add(digit);
		}else if(size == 1){
			passwordChar2.setText("");
			inputDigits.add(digit);
		}else if(size == 2){
			passwordChar3.setText("");
			inputDigits.add(digit);
		}else if(size == 3){
			passwordChar4.setText("");
			inputDigits.add(digit);
		}else if(size == 4){
			passwordChar5.setText("");
			inputDigits.add(digit);
		}else if(size == 5){
			passwordChar6.setText("");
			inputDigits.add(digit);
		}else{
			return;
		}
		// Reached only on the append that makes six, so the callback fires once per full row: keys
		// 1,2,3,4,5,6 give "123456".
		if(inputDigits.size() == 6){
			StringBuffer sb = new StringBuffer();
			for(String s : inputDigits){
				sb.append(s);
			}
			callback.onPasswordComplete(sb.toString());
		}
	}
	
	/**
	 * Resets all cells to a space and notifies even if nothing was entered, which
	 * PayPasswordSetActivity's callback relies on to empty its current input.
	 */
	public void clearInput(){
		passwordChar1.setText(" ");
		passwordChar2.setText(" ");
		passwordChar3.setText(" ");
		passwordChar4.setText(" ");
		passwordChar5.setText(" ");
		passwordChar6.setText(" ");
		inputDigits.clear();
		callback.onInputChanged();
	}
	
	public KeyboardCallback callback;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_pay_password_key1:
			appendDigit("1");
			break;
		case R.id.iv_pay_password_key2:
			appendDigit("2");
			break;
		case R.id.iv_pay_password_key3:
			appendDigit("3");
			break;
		case R.id.iv_pay_password_key4:
			appendDigit("4");
			break;
		case R.id.iv_pay_password_key5:
			appendDigit("5");
			break;
		case R.id.iv_pay_password_key6:
			appendDigit("6");
			break;
		case R.id.iv_pay_password_key7:
			appendDigit("7");
			break;
		case R.id.iv_pay_password_key8:
			appendDigit("8");
			break;
		case R.id.iv_pay_password_key9:
			appendDigit("9");
			break;
		case R.id.iv_pay_password_key0:
			appendDigit("0");
			break;
		case R.id.iv_pay_password_key12:
			deleteLast();
			break;
		}
	}
	
	public static interface KeyboardCallback{
		void onInputChanged();
		void onPasswordComplete(String password);
	}
}
