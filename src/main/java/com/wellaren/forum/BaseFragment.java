/*
 * An empty support-library fragment base that adds nothing to Fragment.
 */
package com.wellaren.forum;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment
{
}
