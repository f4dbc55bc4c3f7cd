/*
 * Shows the answer options of a sign-in question, each prefixed with a letter from its position
 * and marked with a selected or unselected icon. The caller sets the chosen row with
 * setSelectedIndex and reads it back with getSelectedIndex. The icon is only compared against the
 * stored index when a row is bound.
 */
package com.misavan.jiebuy.ui.appointment2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.SigninActivityVo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

public class SignQuestionAdapter extends BaseItemAdapter<SigninActivityVo> {
    /**
     * Indexed directly by row position, so there are labels for positions 0 through 16 only.
     */
    private String[] letters={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q"};
    /**
     * -1 means nothing is selected, because no row position equals it.
     */
    private int selectedIndex=-1;

    public SignQuestionAdapter( Context context){
        super(context);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public View inflateItem(LayoutInflater layoutInfaInflater){
        return layoutInfaInflater.inflate( R.layout.item_sign_question, null );
    }

    @Override
    public Object createHolder(View view, final SigninActivityVo vo) {
        SignQuestionViewHolder holder=new SignQuestionViewHolder();
        holder.answerView=(TextView)view.findViewById(R.id.tv_answer);

        return holder;
    }


    /**
     * Stores the index only; rows already shown keep their old icon until they are bound again.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void bindView(View view, Object holderObj, final SigninActivityVo vo, final int position) {
        SignQuestionViewHolder holder = (SignQuestionViewHolder)holderObj;
        // Position 0 gives A. followed by the option name, and position 2 gives C.
        holder.answerView.setText(letters[position]+"."+vo.getShSiProOpName());
        Drawable d=null;
        // Only the row whose position equals the stored index gets the pressed icon; every other
        // row gets the unselected one, so exactly one icon shows at most.
        if(position==getSelectedIndex()){
            d= context.getResources().getDrawable(R.drawable.shop_order_choice_pressed);
            // setCompoundDrawables draws with the drawable's own bounds, so without setting them
            // the icon would have zero size and not appear.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            holder.answerView.setCompoundDrawables(d,null,null,null);
        }else{
            d= context.getResources().getDrawable(R.drawable.shop_order_choice_before);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            holder.answerView.setCompoundDrawables(d,null,null,null);
        }
        
    }

    class SignQuestionViewHolder{
        TextView answerView;
    }
}
