/*
 * Shows a forum module's account screen as two list cards: one with sign-in, sign-up, messages,
 * conversations, profile and sign-out rows chosen from the session and forum settings, and one
 * with people and statistics rows. When the activity is created both cards are hidden and
 * LoadCardsTask runs. Its background step loads the module's config if absent and signs in with
 * stored credentials if no user is set; its UI step rebuilds both cards, shows them, invalidates
 * the options menu and fades out the progress bar. The refresh item and an activity result with
 * request code 111 rerun the same task. The state shared by the fragment, its cards and its tasks
 * is the module id and the ForumModule looked up from the forum store.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.agribusiness.systems.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.forum.BaseFragment;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens to the toolbar SearchView: submitting a query opens the forum search screen, while
 * closing and typing keep the view's default handling.
 */
public final class AccountFragment extends BaseFragment implements SearchView.OnCloseListener,
        SearchView.OnQueryTextListener
{
    /**
     * Set in onCreate and read by every later callback, including the inner cards and tasks, for
     * config, theme, stores and starting activities.
     */
    protected ApplicationContext appContext;
    /**
     * Read from the fragment arguments in onActivityCreated; passed as ARG_MODULE_ID to each forum
     * activity started here and to the store's config, sign-in and sign-out calls.
     */
    protected long               moduleId;

    private SearchView           searchView;
    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it.
     */
    protected MenuItem           searchItem                = null;

    /**
     * The module's live state; the cards read its session and forumConfig when they build rows, so
     * what it holds at build time decides which rows appear.
     */
    private ForumModule          account;
    /**
     * Both card views stay hidden until the first LoadCardsTask completes and fills them.
     */
    private CardViewNative       accountCard;
    private CardViewNative       forumCard;

    /**
     * The most recently started load; the refresh handler checks its state so two loads do not run
     * at once.
     */
    private LoadCardsTask        loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called for the fragment and the refresh and
        // search items are not added.
        setHasOptionsMenu(true);

        // The cast only succeeds if the app's Application class is ApplicationContext; any other
        // class throws ClassCastException here.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Only the exact theme value "DARK" picks the dark layout; every other value gets the
        // light one.
        if (this.appContext.config.theme.PrimaryBgColor.equals("DARK"))
        {
            return inflater.inflate(R.layout.forum_account_dark, null);
        }
        else
        {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is absent, so a missing argument looks up module
        // 0.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        this.account = appContext.forumStore.getModule(this.moduleId);

        // The cards are found through the activity's view tree, not the fragment's own view, so
        // these ids must resolve there; they start hidden so no empty card flashes before loading.
        this.accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        this.accountCard.setVisibility(View.GONE);
        this.forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        this.forumCard.setVisibility(View.GONE);

        // Each time the activity is created a new load starts; the cards become visible only from
        // its onPostExecute.
        loadTask = new LoadCardsTask();
        loadTask.execute();
    }

    @SuppressWarnings("deprecation")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        // Any exception in the menu set-up is logged and the items keep whatever state had been
        // applied before it.
        try
        {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Search is shown only in MainActivity, and only when guests may search or the user is
            // signed in. For example, a guest with guest search off sees no search; a signed-in
            // user in MainActivity does; the same user in another host activity does not.
            if ((!account.isGuestSearchEnabled() && !account.isSignedIn())
                    || !(getActivity() instanceof MainActivity))
            {
                searchItem.setVisible(false);
            }
            else
            {
                searchItem.setVisible(true);

                searchView = (SearchView) searchItem.getActionView();
                // A failure while configuring the search view is logged here, so the icon tinting
                // below still runs.
                try
                {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // The SearchableInfo comes from the host activity's component; the step is
                    // skipped when no SearchManager is returned.
                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null)
                    {
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                }
                catch (Exception ex)
                {
                    ErrorLogger.log(ex);
                }

                // A white contrast color for the action bar background selects white icons; any
                // other result selects black. A malformed color string makes parseColor throw,
                // which the outer catch logs, leaving the inflated icons.
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.config.theme.ActionBarBgColor)) == Color.WHITE)
                {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                }
                else
                {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_refresh:
                // Only reload once the previous load has finished
                if (loadTask != null
                        && loadTask.state != BackgroundTask.TaskState.FINISHED)
                {
                    // Both branches end in the superclass result; this method does not itself
                    // report refresh as handled.
                    return super.onOptionsItemSelected(item);
                }
                loadTask = new LoadCardsTask();
                loadTask.execute();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 111 triggers a reload, rebuilding the cards from the session the
        // returning screen may have changed.
        if (requestCode == 111)
        {
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    /**
     * Returning false lets SearchView run its default close behavior.
     */
    public boolean onClose()
    {
        return false;
    }

    /**
     * Returning false leaves typing to SearchView's default handling; nothing is filtered live.
     */
    public boolean onQueryTextChange(String newText)
    {
        return false;
    }

    /**
     * Starts the search screen with the module id and the raw query, then collapses the action
     * view so the toolbar returns to its icon. Returning true tells SearchView the query was
     * handled, so it does not launch its own search intent.
     */
    public boolean onQueryTextSubmit(String query)
    {
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);

        searchItem.collapseActionView();
        return true;
    }

    /**
     * onPreExecute shows the progress bar, doInBackground syncs config and session, and
     * onPostExecute rebuilds both cards. onPostExecute does not read the Boolean result, so a
     * failed sync still rebuilds the cards from whatever state the module holds.
     */
    private final class LoadCardsTask extends BackgroundTask
    {

        @Override
        protected void onPostExecute(Object result)
        {
            // The task can finish after the fragment is detached; this guard keeps getString,
            // getActivity and getView from being called then.
            if (isAdded())
            {
                // A fresh card is built on every load so its rows reflect the module state as it
                // is now.
                AccountCard accountCardContent = new AccountCard(appContext);
                accountCardContent.w();

                // The first load attaches the content with setCard; later loads find a card
                // already set and take the other branch with the new content.
                if (accountCard.getCard() == null)
                {
                    accountCard.setCard(accountCardContent);
                }
                else
                {
                    accountCard.a(accountCardContent);
                }
                // The card is made visible only after its content is in place.
                accountCard.setVisibility(View.VISIBLE);

                ForumInfoCard forumCardContent = new ForumInfoCard(appContext);
                forumCardContent.w();

                if (forumCard.getCard() == null)
                {
                    forumCard.setCard(forumCardContent);
                }
                else
                {
                    forumCard.a(forumCardContent);
                }
                forumCard.setVisibility(View.VISIBLE);

                // The menu's search item follows the config and session that this load brought.
                getActivity().supportInvalidateOptionsMenu();

                // getView can be null if the view was destroyed; any failure during the fade is
                // logged so it cannot interrupt the load.
                try
                {
                    if (getView() != null)
                    {
                        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        // The listener sets the bar to GONE when the fade ends; otherwise the bar
                        // would reappear at full opacity once the animation finished.
                        animation.setAnimationListener(new HideProgressListener(progressBar));
                        progressBar.startAnimation(animation);
                    }
                }
                catch(Exception ex)
                {
                    ErrorLogger.log(ex);
                }
            }
        }

        @Override
        protected Object doInBackground()
        {
            // Runs off the UI thread; the Boolean from syncSession becomes the result passed to
            // onPostExecute.
            return syncSession();
        }

        @Override
        protected void onCancelled()
        {

        }

        /**
         * Two steps run in order: the config loads first, then the session. For example, with
         * config present, no user and no credentials in the forum store, the saved user name and
         * password are read from credentialStore, handed to the forum store, and signIn runs. With
         * a user already set nothing happens and true is returned. Any exception is logged and
         * gives false.
         */
        private Boolean syncSession()
        {
            try
            {
                if (account.forumConfig == null)
                {
                    appContext.forumStore.loadConfig(moduleId);
                }

                if (account.user == null)
                {
                    // Credentials already held by the forum store take precedence; the saved ones
                    // are copied in only when it has none.
                    if (!appContext.forumStore.hasCredentials())
                    {
                        String username = appContext.credentialStore.getUserName(account);
                        String password = appContext.credentialStore.getPassword(account);
                        appContext.forumStore.setCredentials(username, password);
                    }
                    appContext.forumStore.signIn(moduleId);
                }
            }
            catch (Exception ex)
            {
                ErrorLogger.log(ex);
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute()
        {
            // Runs before doInBackground; if the view or progress bar is missing, the exception is
            // logged and loading goes on without the spinner.
            try
            {
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }
            catch(Exception ex){
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * The account card: its header shows the user or a generic title, its rows come from the
     * module's session and settings, and each row is bound into a themed row layout.
     */
    public class AccountCard extends a_2
    {
        /**
         * Replaced with a new list on each call to the row builder.
         */
        private List<a_2.c_2> cards;

        public AccountCard(Context context)
        {
            super(context);
        }

        protected it.gmariotti.cardslib.library.a.i a()
        {
            // The header shows the user name only when signed in with a non-empty name, and only
            // then is avatarUrl set; otherwise the title is the generic account string and the
            // header shows the themed default avatar.
            AccountHeaderCard header = new AccountHeaderCard(v);
            if(account.isSignedIn() && !TextUtils.isEmpty(account.user.userName))
            {
                header.A = account.user.userName;
                header.avatarUrl = account.user.avatarUrl;
            }
            else
            {
                header.A = getString(R.string.account);
            }

            return header;
        }

        protected void b()
        {
            a(false);
        }

        /**
         * Rows are added in a fixed order. A guest on a forum with signUpEnabled "1" gets Sign in
         * and Sign up. A signed-in user with messaging and conversations on gets Messages,
         * Conversations, Profile and Sign out; with both off, just Profile and Sign out.
         */
        protected List<a_2.c_2> c()
        {

            cards = new ArrayList<a_2.c_2>();
            {
                if(!account.isSignedIn())
                {
                    AccountRow row = new AccountRow(this);
                    row.label = getString(R.string.sign_in);
                    row.action = "SIGNIN";
                    row.iconRes = R.drawable.ic_person_grey600_18dp;
                    cards.add(row);
                }
            }
            if(!account.isSignedIn())
            {
                // Sign-up is offered only when the config is loaded and signUpEnabled is exactly
                // "1"; a null config, a null flag or any other value hides it.
                boolean allowSignUp = account.forumConfig != null
                        && account.forumConfig.signUpEnabled != null
                        && account.forumConfig.signUpEnabled.equals("1");
                if(allowSignUp)
                {
                    AccountRow row = new AccountRow(this);
                    row.label = getString(R.string.sign_up);
                    row.action = "SIGNUP";
                    row.iconRes = R.drawable.ic_person_grey600_18dp;
                    cards.add(row);
                }
            }
            if(account.isSignedIn() && account.isMessagingEnabled())
            {
                AccountRow row = new AccountRow(this);
                row.label = getString(R.string.messages);
                row.action = "MESSAGE";
                row.iconRes = R.drawable.ic_message_grey600_18dp;
                cards.add(row);
            }
            if(account.isSignedIn() && account.isConversationEnabled())
            {
                AccountRow row = new AccountRow(this);
                row.label = getString(R.string.conversations);
                row.action = "CONVERSATION";
                row.iconRes = R.drawable.ic_message_grey600_18dp;
                cards.add(row);
            }
            if (account.isSignedIn())
            {
                AccountRow row = new AccountRow(this);
                row.label = getString(R.string.profile);
                row.action = "PROFILE";
                row.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                cards.add(row);
            }

            if (account.isSignedIn())
            {
                AccountRow row = new AccountRow(this);
                row.label = getString(R.string.sign_out);
                row.action = "SIGNOUT";
                row.iconRes = R.drawable.ic_person_grey600_18dp;
                cards.add(row);
            }

            return cards;
        }

        /**
         * Binds a row into the layout from d(). The row builder sets no value, so the value text
         * is set to null, which TextView shows as empty.
         */
        public View a(a_2.c_2 card, View view)
        {
            TextView txtLabel = (TextView) view.findViewById(R.id.row_label);
            TextView txtValue = (TextView) view.findViewById(R.id.row_value);
            ImageView imageView = (ImageView) view.findViewById(R.id.icon);

            AccountRow row = (AccountRow) card;

            txtLabel.setText(row.label);
            txtValue.setText(row.value);
            imageView.setImageResource(row.iconRes);
            // Every row icon gets the same tint, applied over the icon drawable.
            imageView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * Row layout chosen by theme; both layouts must contain row_label, row_value and icon,
         * because the binder above looks those ids up.
         */
        public int d()
        {
            if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
            {
                return R.layout.forum_account_cardwithlist_item_dark;
            }
            else
            {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Header for the account card, inflated from forum_account_cardwithlist_header_main; its
         * binder fills the avatar and the title.
         */
        public class AccountHeaderCard extends it.gmariotti.cardslib.library.a.i
        {
            public String avatarUrl;

            public AccountHeaderCard(Context context)
            {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Nothing is bound when no view is given; a missing image or title view skips only
             * that part.
             */
            public void a(View view)
            {
                if (view == null)
                {
                    return;
                }

                //Image
                SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (imageView != null)
                {
                    try
                    {
                        // A null or empty avatarUrl loads the theme's default avatar resource;
                        // otherwise the URL is parsed and loaded. Passing the old controller lets
                        // Fresco reuse the view's existing controller, and animated avatars do not
                        // start playing on their own.
                        if (TextUtils.isEmpty(avatarUrl))
                        {
                            // No avatar: show the default one for the theme
                            if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
                            {
                                DraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(imageView.getController())
                                        .build();
                                imageView.setController(controller);
                            }
                            else
                            {
                                DraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(imageView.getController())
                                        .build();
                                imageView.setController(controller);
                            }
                        }
                        else
                        {
                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
                                    .setAutoPlayAnimations(false)
                                    .setOldController(imageView.getController())
                                    .build();
                            imageView.setController(controller);
                        }
                    }
                    catch(Exception ex)
                    {
                        ErrorLogger.log(ex);
                    }
                }

                //Title
                TextView mTitle = (TextView) view.findViewById(R.id.card_header_title);
                if (mTitle != null)
                {
                    mTitle.setText(A);

                    // The title color follows the same "DARK" test as the layouts.
                    if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
                    {
                        mTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    }
                    else
                    {
                        mTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * One account row. Its action string decides what a tap does; the handler installed in the
         * constructor dispatches on it.
         */
        public class AccountRow extends a_2.a_3
        {
            public String label;
            public String value;
            public String action;
            public int iconRes;

            public AccountRow(it.gmariotti.cardslib.library.a.b_2 parentCard)
            {
                super(parentCard);

                a(new a_2.d_2()
                {
                    @Override
                    public void a(a_2.c_2 item)
                    {
                        AccountRow accountRow = (AccountRow) item;
                        // Each action starts its screen with the module id from the application
                        // context. An action with no matching branch does nothing.
                        if (accountRow.action.equals("MESSAGE"))
                        {
                            Intent i = new Intent(appContext, ForumMessageActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(i);
                        }
                        else if (accountRow.action.equals("CONVERSATION"))
                        {
                            Intent i = new Intent(appContext, ForumConversationActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(i);
                        }
                        else if (accountRow.action.equals("SETTINGS"))
                        {
                            Intent i = new Intent(appContext, ForumSettingsActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(i);
                        }
                        else if (accountRow.action.equals("PEOPLE"))
                        {
                            Intent i = new Intent(appContext, ForumPeopleActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(i);
                        }
                        else if (accountRow.action.equals("PROFILE"))
                        {
                            // The session is checked again at tap time, since the card may predate
                            // a sign-out; the profile screen gets the user's name and id.
                            if (account.isSignedIn())
                            {
                                Intent i = new Intent(appContext, ForumProfileActivity.class);
                                i.putExtra("ARG_MODULE_ID", moduleId);
                                i.putExtra("ARG_USER_NAME", account.user.userName);
                                i.putExtra("ARG_USER_ID", account.user.userId);
                                appContext.startActivity(i);
                            }
                        }
                        else if (accountRow.action.equals("SIGNIN"))
                        {
                            // Sign-in and sign-up are started for a result through the host
                            // activity with codes 3 and 7, so the result is delivered to that
                            // activity's onActivityResult.
                            Intent i = new Intent(appContext, ForumSignInActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(i, 3);
                        }
                        else if (accountRow.action.equals("SIGNUP"))
                        {
                            Intent i = new Intent(appContext, ForumSignUpActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(i, 7);
                        }
                        else if (accountRow.action.equals("SIGNOUT"))
                        {
                            // Signing out asks for confirmation first; No only dismisses the
                            // dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Clear stored credentials
                                            account.user = null;
                                            appContext.credentialStore.setUserName(account, null);
                                            appContext.credentialStore.setPassword(account, null);

                                            new SignOutTask().execute();
                                            ((MainActivity) getActivity()).refreshNavigation();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }
        }
    }

    /**
     * The forum card: a fixed forum title, an optional People row and a Statistics row, bound with
     * the same themed row layouts as the account card.
     */
    public class ForumInfoCard extends a_2
    {
        private List<a_2.c_2> cards;

        public ForumInfoCard(Context context)
        {
            super(context);
        }

        protected it.gmariotti.cardslib.library.a.i a()
        {
            // avatarUrl is never set on this header, so its binder hides the header icon.
            ForumInfoHeaderCard header = new ForumInfoHeaderCard(v);
            header.A = getString(R.string.forum);

            return header;
        }

        protected void b()
        {
            a(false);
        }

        protected List<a_2.c_2> c()
        {

            cards = new ArrayList<a_2.c_2>();
            {
                // People needs a loaded config, a member list that is not hidden, and either
                // guestMemberList "1" or a signed-in user. For example, a guest with
                // guestMemberList "0" gets no People row, while a signed-in user on the same forum
                // does.
                boolean showPeopleButton = account.forumConfig != null
                        && !account.isMemberListHidden()
                        && ((account.forumConfig.guestMemberList != null && account.forumConfig.guestMemberList.equals("1"))
                                || account.isSignedIn());

                if (showPeopleButton)
                {
                    ForumInfoRow row = new ForumInfoRow(this);
                    row.label = getString(R.string.people);
                    row.action = "PEOPLE";
                    row.iconRes = R.drawable.ic_group_grey600_48dp;
                    cards.add(row);
                }
            }
            {
                // Statistics is added on every build, so the card has one or two rows.
                ForumInfoRow row = new ForumInfoRow(this);
                row.label = getString(R.string.statistics);
                row.action = "STATISTICS";
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                cards.add(row);
            }

            return cards;
        }

        /**
         * Same binding as the account rows: label, an empty value, and the tinted icon.
         */
        public View a(a_2.c_2 card, View view)
        {
            TextView txtLabel = (TextView) view.findViewById(R.id.row_label);
            TextView txtValue = (TextView) view.findViewById(R.id.row_value);
            ImageView imageView = (ImageView) view.findViewById(R.id.icon);

            ForumInfoRow row = (ForumInfoRow) card;

            txtLabel.setText(row.label);
            txtValue.setText(row.value);
            imageView.setImageResource(row.iconRes);
            imageView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * Uses the same themed row layouts as the account card, so the ids the binder reads must
         * exist in both.
         */
        public int d()
        {
            if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
            {
                return R.layout.forum_account_cardwithlist_item_dark;
            }
            else
            {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Same header layout as the account card, except that an empty avatarUrl hides the icon
         * instead of showing a default avatar.
         */
        public class ForumInfoHeaderCard extends it.gmariotti.cardslib.library.a.i
        {
            public String avatarUrl;

            public ForumInfoHeaderCard(Context context)
            {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            public void a(View view)
            {
                if (view == null)
                {
                    return;
                }

                //Image
                SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (imageView != null)
                {
                    // Hiding the icon view keeps an empty image slot out of the header.
                    if (TextUtils.isEmpty(avatarUrl))
                    {
                        imageView.setVisibility(View.GONE);
                    }
                    else
                    {
                        try
                        {
                            DraweeController controller = Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
                                    .setAutoPlayAnimations(false)
                                    .setOldController(imageView.getController())
                                    .build();
                            imageView.setController(controller);
                        }
                        catch(Exception ex)
                        {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                //Title
                TextView mTitle = (TextView) view.findViewById(R.id.card_header_title);
                if (mTitle != null)
                {
                    mTitle.setText(A);

                    if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
                    {
                        mTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    }
                    else
                    {
                        mTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * One forum row; its tap handler acts only on STATISTICS and PEOPLE and ignores any other
         * action.
         */
        public class ForumInfoRow extends a_2.a_3
        {
            public String label;
            public String value;
            public String action;
            public int iconRes;

            public ForumInfoRow(it.gmariotti.cardslib.library.a.b_2 parentCard)
            {
                super(parentCard);

                a(new a_2.d_2()
                {
                    @Override
                    public void a(a_2.c_2 item)
                    {
                        ForumInfoRow forumInfoRow = (ForumInfoRow) item;
                        if (forumInfoRow.action.equals("STATISTICS"))
                        {
                            Intent i = new Intent(appContext, ForumStatisticsActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(i);
                        }
                        else if (forumInfoRow.action.equals("PEOPLE"))
                        {
                            Intent i = new Intent(appContext, ForumPeopleActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(i);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs the server sign-out off the UI thread after the confirmation dialog has cleared the
     * local user and saved credentials. onPostExecute makes no UI change, so the cards are not
     * rebuilt here.
     */
    private final class SignOutTask extends BackgroundTask
    {
        /**
         * Holds the store's sign-out result.
         */
        private boolean loaded;

        @Override
        protected void onPostExecute(Object result)
        {
            try
            {
                isAdded();
            }
            catch (Exception ex)
            {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected Object doInBackground()
        {
            // The store's user name and password fields are cleared only after the sign-out call,
            // so signOut runs while they are still set.
            loaded = appContext.forumStore.signOut(moduleId);
            appContext.forumStore.userName = null;
            appContext.forumStore.password = null;
            return null;
        }

        @Override
        protected void onCancelled()
        {

        }

        @Override
        protected void onPreExecute()
        {

        }
    }

    /**
     * Finishes the progress fade from LoadCardsTask by hiding the bar once the animation ends; the
     * start and repeat callbacks do nothing.
     */
    final class HideProgressListener implements Animation.AnimationListener
    {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar)
        {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Setting GONE keeps the bar hidden after the fade; without it the bar would show
            // again at full opacity.
            progressBar.setVisibility(ProgressBar.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }
    }
}
