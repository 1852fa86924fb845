/*
 * Provides the address-bar screen where text is typed, past inputs are listed and the search
 * engine is chosen. onViewCreated pre-fills the field, shows the keyboard, loads InputHistory rows
 * newest first and wires every control. The search button, the Enter key and a history tap all set
 * mUrl and call goUrl. goUrl turns the text into a URL or a search URL and hands a Bundle to the
 * host activity through OnFragmentInteractionListener, while cancel and back send a close action
 * the same way. onAttach must run first, because it sets mCtx, mListener and sp, and the host is
 * cast to MainActivity.
 */
package app.browser.lightweight.securebrowser.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.browser.lightweight.securebrowser.MainActivity;
import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.adapters.InputHistoryAdapter;
import app.browser.lightweight.securebrowser.adapters.SearchEnginesAdapter;
import app.browser.lightweight.securebrowser.utils.DensityUtils;
import app.browser.lightweight.securebrowser.utils.InputHistory;
import app.browser.lightweight.securebrowser.utils.OnFragmentInteractionListener;
import app.browser.lightweight.securebrowser.utils.SearchEngineItem;
import app.browser.lightweight.securebrowser.utils.UrlUtils;
import app.browser.lightweight.securebrowser.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.litepal.LitePal;

public class InputUrlFragment extends SupportFragment {

    /**
     * Cancel and search swap visibility as the field becomes empty or non-empty.
     */
    public LinearLayout mCancel, mSearch;
    public EditText mEdtUrl;
    public ImageView mLine;
    public ImageView mClear;
    private LinearLayout mRightContainer;
    private OnFragmentInteractionListener mListener;

    private static final String ARG_URL = "url";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The text that goUrl submits. Every submit path assigns it just before calling goUrl.
     */
    public String mUrl;
    private String mParam2;
    private ListView lvHistory;
    /**
     * Points to the same list the adapter shows, so clear and addAll followed by
     * notifyDataSetChanged keep the two in step.
     */
    public List<InputHistory> historyList;
    public InputHistoryAdapter mInputHistoryAdapter;
    public Context mCtx;
    private ImageView imgClearHistory;
    public RelativeLayout clearLayout;
    private LinearLayout topBarLayout;
    public ImageView imgSearchIcon;
    /**
     * Opened in onAttach from the pref_file_name preferences file.
     */
    private SharedPreferences sp;
    /**
     * Kept so that a second popup is not built while one is showing.
     */
    public PopupWindow mSearchPopupWindow;

    public InputUrlFragment() {
    }

    public static InputUrlFragment newInstance(String url, String param2) {
        InputUrlFragment fragment = new InputUrlFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_url, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCancel = view.findViewById(R.id.ll_back);
        mSearch = view.findViewById(R.id.ll_search);
        mEdtUrl = view.findViewById(R.id.edt_url);
        mClear = view.findViewById(R.id.img_clear);
        mLine = view.findViewById(R.id.img_line);
        mRightContainer = view.findViewById(R.id.ly_url_r_container);


        clearLayout = view.findViewById(R.id.input_url_clear_layout);
        imgSearchIcon = view.findViewById(R.id.input_search_icon);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInputFragment();
            }
        });

        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEdtUrl.setText("");
            }
        });
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUrl = mEdtUrl.getText().toString();
                goUrl();
            }
        });
        // Acts only on ACTION_DOWN, so one Enter press submits once rather than on both down and
        // up. Returning false leaves the event to default handling.
        mEdtUrl.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event != null) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        mUrl = mEdtUrl.getText().toString();
                        goUrl();
                    }
                }
                return false;
            }
        });
        mEdtUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Setting text in code also fires this watcher, so the pre-filled URL decides the
                // initial button state.
                if (TextUtils.isEmpty(s.toString())) {
                    mClear.setVisibility(View.GONE);
                    mLine.setVisibility(View.GONE);
                    mCancel.setVisibility(View.VISIBLE);
                    mSearch.setVisibility(View.GONE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                    mLine.setVisibility(View.VISIBLE);
                    mSearch.setVisibility(View.VISIBLE);
                    mCancel.setVisibility(View.GONE);
                }
            }
        });

        setUrl(((MainActivity)mCtx).getCurrentBrowserFragment().getUrl());
        mEdtUrl.setText(mUrl);
        if (!TextUtils.isEmpty(mUrl))
            mEdtUrl.selectAll();
        mEdtUrl.setFocusable(true);
        mEdtUrl.setFocusableInTouchMode(true);
        mEdtUrl.requestFocus();
        InputMethodManager imm = (InputMethodManager)mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEdtUrl, 0);

        // Newest first, matching the order in which taps are resolved by position.
        List<InputHistory> list = LitePal.order("createdat desc").find(InputHistory.class);

        mInputHistoryAdapter = new InputHistoryAdapter(mCtx, list);
        lvHistory = view.findViewById(R.id.input_url_history);
        lvHistory.setAdapter(mInputHistoryAdapter);
        historyList = list;
        // The clear row is only shown here; an empty list leaves it as the layout sets it.
        if (list.size()>0)
            clearLayout.setVisibility(View.VISIBLE);
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mUrl = historyList.get(position).getUrl();
                goUrl();
            }
        });

        topBarLayout = view.findViewById(R.id.input_top_bar_layout);
        imgClearHistory = view.findViewById(R.id.input_url_clear_history);
        imgClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties both the table and the shared in-memory list, then hides the clear row.
                LitePal.deleteAll(InputHistory.class);
                historyList.clear();
                mInputHistoryAdapter.notifyDataSetChanged();
                clearLayout.setVisibility(View.GONE);
            }
        });

        // 夜间模式
        if (Utils.isNightMode(mCtx)) {
            topBarLayout.setBackgroundResource(R.color.common_top_bar_bg_night);
            lvHistory.setBackgroundResource(R.color.bottom_bar_bg_night);
            clearLayout.setBackgroundResource(R.color.bottom_bar_bg_night);
            imgClearHistory.setBackgroundResource(R.drawable.delete_night);
        }
        // 日间模式
        else {
            imgClearHistory.setBackgroundResource(R.drawable.delete);
        }

        // 添加搜索引擎标志
        int iconId = mCtx.getResources().getIdentifier(sp.getString(getString(R.string.pref_key_search_engine), "google").toLowerCase(), "drawable", mCtx.getPackageName());
        imgSearchIcon.setImageResource(iconId);
        imgSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Places the popup 15dp from the start and 70dp from the top, converted to pixels
                // for this screen.
                showSearchEnginesPopupWindow(DensityUtils.dip2px(mCtx, 15), DensityUtils.dip2px(mCtx, 70));
            }
        });

    }

    /**
     * Hides the keyboard, then builds the go_url action from mUrl. Callers must set mUrl first.
     */
    public void goUrl() {
        InputMethodManager imm = (InputMethodManager)mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((MainActivity)mCtx).getWindow().getDecorView().getWindowToken(), 0);


        Bundle data = new Bundle();
        data.putString("from", "input_url_fragment");
        data.putString("action", "go_url");

        // Text that passes UrlUtils.isUrl is sent after checkUrl. Any other text is encoded and
        // put between the engine's search URL prefix and a fixed query suffix.
        if(UrlUtils.isUrl(mUrl)) {
            // Text that passes UrlUtils.isUrl is passed through checkUrl before being sent,
            // instead of becoming a search.
            data.putString("url", UrlUtils.checkUrl(mUrl));
        } else {

            // Reads the literal key "search_engine" with "google" as the default.
            String engine = sp.getString("search_engine", "google");
            // Uri.encode percent-escapes spaces and reserved characters, so "cats dogs" is sent as
            // "cats%20dogs".
            data.putString("url", UrlUtils.getSearchUrl(engine) + Uri.encode(mUrl) +"&source=lnms&tbm=vid&sa=");
        }
        // mListener is non-null only between onAttach and onDetach.
        mListener.onFragmentInteraction(data);

    }

    /**
     * Shared by the cancel button and the back key. The host receives close_input_url and does the
     * closing.
     */
    public void closeInputFragment() {
        Bundle data = new Bundle();
        data.putString("from", "input_url_fragment");
        data.putString("action", "close_input_url");
        InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEdtUrl.getWindowToken(), 0);
        }
        mListener.onFragmentInteraction(data);
    }

    /**
     * Null and "about:blank" both show an empty field. "about:blank" is still non-empty, so the
     * select-and-show-keyboard step below runs for it too.
     */
    public void setUrl(String url) {
        if (url == null) {
            mEdtUrl.setText("");
        } else {
            if (url.equals("about:blank"))
                mEdtUrl.setText("");
            else
                mEdtUrl.setText(url);
        }
        if (!TextUtils.isEmpty(url)) {
            mEdtUrl.selectAll();

            InputMethodManager imm = (InputMethodManager)mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEdtUrl, 0);
        }
    }

    /**
     * Hiding clears the field. Showing refocuses it, raises the keyboard and reloads history into
     * the existing list, so inputs saved while hidden appear.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mEdtUrl.setText("");
        } else {
            mEdtUrl.setFocusable(true);
            mEdtUrl.setFocusableInTouchMode(true);
            mEdtUrl.requestFocus();
            InputMethodManager imm = (InputMethodManager)mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEdtUrl, 0);

            // reload input history
            historyList.clear();
            historyList.addAll(LitePal.order("createdat desc").find(InputHistory.class));
            mInputHistoryAdapter.notifyDataSetChanged();
            if (historyList.size()>0)
                clearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new popup only when none is showing; a call while one is open does nothing.
     */
    public void showSearchEnginesPopupWindow(int x, int y) {
        if (mSearchPopupWindow == null || !mSearchPopupWindow.isShowing()) {
            // 加载popupWindow的布局文件
            LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.search_engines_popup_window, null, false);
            View view = LayoutInflater.from(mCtx).inflate(R.layout.fragment_browser, null);
            // 处理popup的显示逻辑
            // 创建弹窗
            mSearchPopupWindow = new PopupWindow(contentView,
                    DensityUtils.dip2px(mCtx,150), ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置背景
            mSearchPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置点击外部是否可以取消
            mSearchPopupWindow.setOutsideTouchable(true);
            // 设置popupWindow里的按钮是否能获取焦点
            mSearchPopupWindow.setFocusable(true);
            // 显示出来
            mSearchPopupWindow.showAtLocation(view, Gravity.START | Gravity.TOP,x,y);

            ListView lv = contentView.findViewById(R.id.search_engine_list);
            final ArrayList<SearchEngineItem> engines = new ArrayList<>();
            engines.add(new SearchEngineItem("Google", R.drawable.google));
            engines.add(new SearchEngineItem("Bing", R.drawable.bing));
            engines.add(new SearchEngineItem("Yahoo", R.drawable.yahoo));
            engines.add(new SearchEngineItem("DuckDuckGo", R.drawable.duckduckgo));
            engines.add(new SearchEngineItem("Baidu", R.drawable.baidu));
            engines.add(new SearchEngineItem("Yandex", R.drawable.yandex));
            lv.setAdapter(new SearchEnginesAdapter(mCtx, engines));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SearchEngineItem item = engines.get(position);
                    imgSearchIcon.setImageResource(item.getIcon());
                    SharedPreferences.Editor ed = mCtx.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE).edit();
                    ed.putString(getString(R.string.pref_key_search_engine), item.getTitle());
                    ed.apply();
                    mSearchPopupWindow.dismiss();
                }
            });

        }
    }

    /**
     * Fails fast if the host does not implement OnFragmentInteractionListener, since every action
     * goes through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mCtx = context;
        sp = context.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mCtx = null;
    }

    /**
     * Always consumes back and lets the host close the fragment through the close_input_url
     * action.
     */
    @Override
    public boolean onBackPressedSupport() {
        closeInputFragment();
        return true;
    }
}
