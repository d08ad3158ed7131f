// Stand-in for the card library: the view that shows a built card, header first, then its rows.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout
{
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard()
    {
        return card;
    }

    public void setCard(a_2 card)
    {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View headerView = inflater.inflate(card.getHeader().getLayoutId(), this, false);
        card.getHeader().a(headerView);
        addView(headerView);

        for (final a_2.c_2 row : card.getRows())
        {
            View rowView = card.a(row, inflater.inflate(card.d(), this, false));
            rowView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    a_2.d_2 listener = row instanceof a_2.a_3 ? ((a_2.a_3) row).getListener() : null;
                    if (listener != null)
                    {
                        listener.a(row);
                    }
                }
            });
            addView(rowView);
        }
    }

    /** Replaces the card shown with another. */
    public void a(a_2 card)
    {
        setCard(card);
    }
}
