/*
 * Builds a horizontal top bar from the topmenu layout and turns taps on its tab, search, settings
 * and back controls into integer indexes for an OnClickVTopMenuListener, or into a search-type
 * code plus the typed text for an OnClickSearchListener. Most handlers then call refreshTopMenu,
 * which shows one of three header groups (home, search, setup) for the index. The back handlers
 * and goBack read controller.selectPage, so setListener(listener, controller) must run before they
 * fire. The search box is also published through the static mSearchEdit until the bar detaches.
 */
package viva.android.pad.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnoria.vview.VEditText;
import com.ixnoria.vview.VPopupList;

import viva.android.pad.R;
import viva.android.pad.SearchMagzineActivity;
import viva.android.pad.VPageController;
import viva.android.pad.util.Util;

public class VTopMenu extends LinearLayout implements VPopupList.VPopupListListener {

    /**
     * Used for inflation, the connectivity check and toasts; both constructors set it before
     * buildView runs.
     */
    Context context;
    OnClickVTopMenuListener clickListener;

    /**
     * Receives search requests; nothing here checks it for null before calling it.
     */
    OnClickSearchListener searchListener;

    /**
     * When set, it takes over the back button and setSelect3 in place of the default return to
     * controller.selectPage.
     */
    OnBackListener backListener;
    /*
     * select view id
     */

    public static int ID_MAG = 10;
    public static int ID_HOTARTICLE = 11;
    /**
     * Of these ids, setCurrentView only checks ID_MY; any other id leaves the bar unchanged.
     */
    public static int ID_MY = 12;

    /**
     * Created only by initPopupWindow; showPopupWindow calls isShowing on it, so initPopupWindow
     * must run first.
     */
    private PopupWindow mPopupWindow;

    RelativeLayout top_home, top_search, top_setup;
    RelativeLayout btn_search;

    ImageView btn_search_type_mag;
    Button btn_search_type_article;
    ImageView btn_top_zine, btn_top_article, btn_top_my;
    /**
     * Points at the same box as searchEdit after buildView; onDetachedFromWindow clears it.
     */
    public static VEditText mSearchEdit;
    VEditText searchEdit;
    SearchMagzineActivity activity;

    ImageView mSetting;

    VPageController controller;
    private View view;
    private View[] btns;
    private Button btn;
    /**
     * Labels compared with the "key" value of a popup-list result.
     */
    String[] search_type = {"搜杂志", "搜文章", "不限定"};
    /**
     * isType is 0 for magazine search and 1 for article search. It is -1 for text sent from the
     * keyboard or the box's drawable, and 2 for an empty Done.
     */
    public interface OnClickSearchListener {
        public void onClickSearch(int isType, String result);
    }

    public interface OnBackListener {
        /**
         * The method takes the bar itself rather than a search result; it handles back navigation.
         */
        public void onClickSearch(VTopMenu self);
    }

    public void setBackListener(OnBackListener listener) {
        this.backListener = listener;
    }

    public void setListener(OnClickSearchListener listener) {
        this.searchListener = listener;
    }

    public interface OnClickVTopMenuListener {
        /**
         * index 0 to 2 are the tabs, 3 is search and 4 is settings; the back handlers pass
         * controller.selectPage instead.
         */
        public void onClickVTopMenu(int index);
    }

    /**
     * Inflation constructor: clickListener and controller stay null until setListener(listener,
     * controller) is called.
     */
    public VTopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        buildView();
    }

    /**
     * Any exception thrown while building is logged and swallowed, so the bar may be left partly
     * built.
     */
    public VTopMenu(Context context, OnClickVTopMenuListener listener) {
        super(context);
        try {
            clickListener = listener;
            this.context = context;
            buildView();
        } catch (Exception ex) {
            Log.e("", "VTopMenu,back to home page="+"1error" + ex.toString());
        }

    }

    /**
     * The controller is needed by every back handler and by goBack.
     */
    public void setListener(OnClickVTopMenuListener listener, VPageController tController) {
        clickListener = listener;
        controller = tController;
    }

    public void buildView() {
        // Clearing first keeps a repeated buildView from stacking a second copy of the layout.
        this.removeAllViews();
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        View topmenu = View.inflate(this.context, R.layout.topmenu, null);
        this.addView(topmenu);

        // findViewById on this bar finds the field because topmenu was added on the line above.
        mSearchEdit = searchEdit = (VEditText) findViewById(R.id.et_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action searches. Returning false leaves the event unconsumed, so
                // the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (searchEdit.getEditableText().toString().length() == 0) {
                        searchListener.onClickSearch(2, "");
                    } else {
                        searchListener.onClickSearch(-1, searchEdit.getEditableText().toString());
                    }
                }
                return false;
            }

        });

        // A tap on the box's drawable searches with type -1 even when the text is empty, unlike
        // the Done action.
        searchEdit.setOnVEditTextDrawableListener(new VEditText.VEditTextDrawableListener() {
            public void onDrawableListener(){
                searchListener.onClickSearch(-1, searchEdit.getText().toString());
            }
        });

        top_home = (RelativeLayout) findViewById(R.id.top_home);
        top_search = (RelativeLayout) findViewById(R.id.top_search);
        top_setup = (RelativeLayout) findViewById(R.id.top_setup);

        btn_top_zine = (ImageView) topmenu.findViewById(R.id.btn_top_zine);
        // The magazine tab starts highlighted, matching the default currentViewSelected of 0.
        btn_top_zine.setImageResource(R.drawable.btn_top_zine_selected);
        btn_top_article = (ImageView) topmenu.findViewById(R.id.btn_top_article);
        btn_top_my = (ImageView) topmenu.findViewById(R.id.btn_top_my);

        btn_search = (RelativeLayout) topmenu.findViewById(R.id.btn_search);
        btn_search_type_article = (Button) topmenu.findViewById(R.id.btn_search_type_article);

        mSetting = (ImageView) findViewById(R.id.homepage_setting);
        // Each tab handler sets all three icons so that only the tapped tab shows its selected
        // drawable. It then reports index 0, 1 or 2 and shows the home group.
        btn_top_zine.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_top_zine.setImageResource(R.drawable.btn_top_zine_selected);
                btn_top_article.setImageResource(R.drawable.btn_top_article);
                btn_top_my.setImageResource(R.drawable.btn_top_my);
                clickListener.onClickVTopMenu(0);
                refreshTopMenu(0);
            }
        });

        btn_top_article.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_top_zine.setImageResource(R.drawable.btn_top_zine);
                btn_top_article.setImageResource(R.drawable.btn_top_article_selected);
                btn_top_my.setImageResource(R.drawable.btn_top_my);
                clickListener.onClickVTopMenu(1);
                refreshTopMenu(1);
            }
        });

        btn_top_my.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_top_zine.setImageResource(R.drawable.btn_top_zine);
                btn_top_article.setImageResource(R.drawable.btn_top_article);
                btn_top_my.setImageResource(R.drawable.btn_top_my_selected);
                clickListener.onClickVTopMenu(2);
                refreshTopMenu(2);
            }
        });

        btn_search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without an available network only a toast appears, and the header and listener
                // are left untouched.
                if (!isNetworkConnected(context)) {
                    Util.showToast(context, "请检查网络状态", Toast.LENGTH_LONG);
                } else {
                    clickListener.onClickVTopMenu(3);
                    refreshTopMenu(3);
                }
            }
        });

        mSetting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // selectPage is logged before and after the listener call, so a change made by the
                // listener shows in the log.
                Log.d("UI", "onClickVTopMenu,mSetting0=" + controller.selectPage);
                clickListener.onClickVTopMenu(4);
                refreshTopMenu(4);
                Log.d("UI", "onClickVTopMenu,mSetting=" + controller.selectPage);
            }
        });

        ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                viva.android.pad.util.Log.d("", "currentViewSelected" + currentViewSelected + ",," + (backListener == null));
                // A set backListener wins. Otherwise the listener gets controller.selectPage while
                // the header goes back to the home group, whatever that page is.
                if (backListener != null) {
                    backListener.onClickSearch(VTopMenu.this);
                } else {
                    clickListener.onClickVTopMenu(controller.selectPage);
                    refreshTopMenu(0);
                }
            }
        });

        ImageView btn_back_setup = (ImageView) findViewById(R.id.btn_back_setup);
        btn_back_setup.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike btn_back, the header follows selectPage: with 1 it shows home, with 3 it
                // shows search, and with a value above 4 it leaves the visibility as it is.
                clickListener.onClickVTopMenu(controller.selectPage);
                Log.d("UI", "onClickVTopMenu,btn_back_setup=" + controller.selectPage);
                refreshTopMenu(controller.selectPage);
            }
        });

        btn_search_type_mag = (ImageView) findViewById(R.id.btn_search_type_mag);
        btn_search_type_mag.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the current text as a magazine search (type 0), empty or not.
                searchListener.onClickSearch(0, searchEdit.getText().toString());
            }
        });

        btn_search_type_article.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchListener.onClickSearch(1, searchEdit.getText().toString());
            }
        });

    }

    /**
     * Does the same work as the btn_back handler, for callers outside a click.
     */
    public void setSelect3() {
        if (backListener != null) {
            backListener.onClickSearch(VTopMenu.this);
        } else {
            clickListener.onClickVTopMenu(controller.selectPage);
            refreshTopMenu(0);
        }
    }

    public void intoNotNet() {
        // Changes the background drawables, while the click handlers swap the image resources.
        btn_top_zine.setBackgroundResource(R.drawable.btn_top_zine);
        btn_top_article.setBackgroundResource(R.drawable.btn_top_article);
        btn_top_my.setBackgroundResource(R.drawable.btn_top_my);
    }

    public void setCurrentView(int id) {
        // Has the same effect as tapping the "my" tab: index 2 and the home group.
        if (id == ID_MY) {// 我的往刊
            btn_top_zine.setImageResource(R.drawable.btn_top_zine);
            btn_top_article.setImageResource(R.drawable.btn_top_article);
            btn_top_my.setImageResource(R.drawable.btn_top_my_selected);
            clickListener.onClickVTopMenu(2);
            refreshTopMenu(2);
        }
    }

    /**
     * Holds the last index given to refreshTopMenu; in the code shown it is only read for logging.
     */
    public int currentViewSelected = 0;

    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network; otherwise it
        // returns isAvailable().
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * The inflated layout must contain btn_0 and btn_1. These send search types 0 and 1 with the
     * current text and then dismiss the 400-pixel-wide popup.
     */
    private void initPopupWindow(int btnLayoutid) {
        LayoutInflater mLayoutInfa = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mLayoutInfa.inflate(btnLayoutid, null);

        mPopupWindow = new PopupWindow(view, 400, LayoutParams.WRAP_CONTENT);

        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_frame));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        btns = new View[2];
        btns[0] = view.findViewById(R.id.btn_0);
        btns[1] = view.findViewById(R.id.btn_1);
        btns[0].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchListener.onClickSearch(0, searchEdit.getText().toString());

                mPopupWindow.dismiss();
            }
        });

        btns[1].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchListener.onClickSearch(1, searchEdit.getText().toString());
                mPopupWindow.dismiss();
            }
        });

    }

    private void showPopupWindow(View parent) {
        // Does nothing if the popup is already open; otherwise it shows it at the top right, 100
        // pixels down.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, 0, 100);
        }

    }

    public void refreshTopMenu(int index) {
        // The index is recorded before the branches, so values above 4 are stored even though they
        // leave the visibility unchanged.
        currentViewSelected = index;
        // Any index up to 2, negatives included, shows the home group; for example
        // refreshTopMenu(3) hides home and setup and shows search.
        if (index <= 2) {
            top_home.setVisibility(View.VISIBLE);
            top_search.setVisibility(View.GONE);
            top_setup.setVisibility(View.GONE);
        } else if (index == 3) {
            top_home.setVisibility(View.GONE);
            top_search.setVisibility(View.VISIBLE);
            top_setup.setVisibility(View.GONE);
        } else if (index == 4) {
            top_home.setVisibility(View.GONE);
            top_search.setVisibility(View.GONE);
            top_setup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPopupListClickListener(Bundle result, String actionName) {
        if (result != null) {
            // toString is called on the "key" value, so a non-null result must carry that key.
            String tName = result.get("key").toString();
            if (search_type[0].equals(tName)) {
            } else if (search_type[1].equals(tName)) {
            } else if (search_type[2].equals(tName)) {
            }
        }
    }

    public void goBack() {
        viva.android.pad.util.Log.d("", "currentViewSelected11"
                + controller.selectPage + ",,"
                + (backListener == null));
        Log.d("UI", "onClickVTopMenu-goBack" + controller.selectPage);
        // Unlike btn_back, this ignores backListener and always uses the controller path.
        clickListener.onClickVTopMenu(controller.selectPage);
        refreshTopMenu(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 菜单随其Activity离开窗口后，静态引用不再留住它
        if (mSearchEdit == searchEdit) {
            mSearchEdit = null;
        }
    }
}
