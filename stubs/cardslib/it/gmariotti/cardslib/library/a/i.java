// Stand-in for the card library: a card header with a title and its own layout.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i
{
    public String     A;
    private final int layoutId;

    public i(Context context, int layoutId)
    {
        this.layoutId = layoutId;
    }

    public int getLayoutId()
    {
        return layoutId;
    }

    /** Fills the inflated header layout. */
    public void a(View view)
    {
    }
}
