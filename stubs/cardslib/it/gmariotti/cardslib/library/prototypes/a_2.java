// Stand-in for the card library: a card with a header and a list of rows.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2
{
    private i         header;
    private List<c_2> rows;
    private boolean   flag;

    public a_2(Context context)
    {
        super(context);
    }

    /** The header. */
    protected abstract i a();

    /** Sets the card up before its rows are made. */
    protected abstract void b();

    /** The rows. */
    protected abstract List<c_2> c();

    /** Binds one row into a view of the row layout d(). */
    public abstract View a(c_2 row, View view);

    /** The row layout. */
    public abstract int d();

    /** Builds the card: header, set-up, rows. */
    public void w()
    {
        header = a();
        b();
        rows = c();
    }

    protected void a(boolean flag)
    {
        this.flag = flag;
    }

    public i getHeader()
    {
        return header;
    }

    public List<c_2> getRows()
    {
        return rows;
    }

    /** A row. */
    public interface c_2
    {
    }

    /** A row's click listener. */
    public interface d_2
    {
        void a(c_2 row);
    }

    /** A row of a parent card, with a click listener. */
    public static class a_3 implements c_2
    {
        private d_2 listener;

        public a_3(b_2 parentCard)
        {
        }

        public void a(d_2 listener)
        {
            this.listener = listener;
        }

        public d_2 getListener()
        {
            return listener;
        }
    }
}
