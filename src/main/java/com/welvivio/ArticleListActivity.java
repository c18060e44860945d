/*
 * Shows paged search results for a keyword passed in the launching intent, loading each page from
 * the network and appending it to the list. onCreate reads the keyword, sets up the action bar
 * with a back button and a search box, and asks for the first page; the load-more listener then
 * raises pageNumber and calls populateSearchResult again. The response callbacks read the same
 * pageNumber to choose between the full-screen progress and the list's load-more state, and
 * between the empty-result text and the end-of-list footer. Tapping a row opens the detail screen
 * with the keyword and the chosen result.
 */
package com.welvivio;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivio.adapter.ArticleListAdapter;
import com.welvivio.bean.ArticleList;
import com.welvivio.bean.BaseBean;
import com.welvivio.bean.ErrorBean;
import com.welvivio.bean.Response;
import com.welvivio.bean.Results;
import com.welvivio.custom_views.LoadMoreListView;
import com.welvivio.ga.GA_EventPoster;
import com.welvivio.network.NetworkRequestes;
import com.welvivio.network.ResponseCallback;
import com.welvivio.utils.Constants;
import com.welvivio.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.Arrays;

public class ArticleListActivity extends BaseActivity {

    private TextView emptyResultTxtView;
    private ArticleListAdapter adapterArticles;
    private LoadMoreListView articleList;
    private int pageNumber = 1; //NOT ZERO-BASED
    private String searchedTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);

        // The launching intent must carry extras, because getExtras() returns null when there are
        // none and this line would then throw.
        searchedTxt = getIntent().getExtras().getString(Constants.INTENT_SEARCH_KEYWORD);
        // The progress field belongs to BaseActivity and must be set before populateSearchResult
        // runs, or showProgress and hideProgress do nothing on the first page.
        progress = findViewById(R.id.progress);
        articleList = (LoadMoreListView)findViewById(R.id.article_list);
        emptyResultTxtView = (TextView)findViewById(R.id.empty_result_txt_view);

        setupActionBar();

        populateSearchResult();

        articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
                // The end-of-list footer is added with no data object, so tapping it gives null
                // here and opens nothing.
                Results result = (Results)parent.getItemAtPosition(position);
                if(result != null)
                {
                    Intent intent_cmeArticle = new Intent(getBaseContext(), ArticleDetailActivity.class);
                    intent_cmeArticle.putExtra(Constants.INTENT_SEARCH_KEYWORD, searchedTxt);
                    intent_cmeArticle.putExtra(Constants.INTENT_ARTICLE_DATA, result);
                    startActivity(intent_cmeArticle);
                }
            }
        });

        GA_EventPoster.pageViewArticleList();
    }

    /**
     * Replaces the title with a custom layout. Back hides the keyboard and closes this screen. A
     * search from the box opens a new instance of this activity on top, so the current results
     * stay in the back stack.
     */
    private void setupActionBar()
    {
        // Set your own custom action bar layout
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        View customNotificationLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_layout, null);
        mActionBar.setCustomView(customNotificationLayout);
        mActionBar.setDisplayShowCustomEnabled(true);

        //set back button
        ImageButton backButton = (ImageButton)customNotificationLayout.findViewById(R.id.btn_Left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                finish();
            }
        });

        //set search bar txt
        final EditText searchEditTxt = (EditText) customNotificationLayout.findViewById(R.id.search_bar_edit_text);
        searchEditTxt.setText(searchedTxt);

        searchEditTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the keyboard's search action is acted on. Returning false in every case
                // leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    hideKeyBoard();
                    String txt = searchEditTxt.getText().toString().trim();
                    // Surrounding spaces are trimmed, so a blank or whitespace-only query starts
                    // nothing.
                    if(txt != null && !txt.equals(""))
                    {
                        if(UtilityMethods.isNetworkAvailable(ArticleListActivity.this))
                        {
                            Intent intent_articleList = new Intent(getBaseContext(), ArticleListActivity.class);
                            intent_articleList.putExtra(Constants.INTENT_SEARCH_KEYWORD, txt);
                            startActivity(intent_articleList);
                        }else
                        {
                            Toast.makeText(ArticleListActivity.this,getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                return false;
            }
        });

    }

    /**
     * Requests page pageNumber for searchedTxt. When offline, nothing is requested and
     * checkInternetConnection shows the toast.
     */
    private void populateSearchResult()
    {
        emptyResultTxtView.setVisibility(View.GONE);

        if(checkInternetConnection() )
        {
            // For the first page, the load-more listener is attached again, the blocking spinner
            // is shown and the old adapter is dropped, so the callback builds a new adapter
            // instead of appending to old results.
            if(pageNumber == 1) {
                setLoadMoreListener();
                showProgress();

                articleList.setAdapter(null);
                adapterArticles = null;
            }

            NetworkRequestes.getInstance().getArticleList(getApplicationContext(), searchedTxt, pageNumber, new ResponseCallback() {
                @Override
                public void onSuccess(BaseBean baseBean) {

                    if(baseBean instanceof ArticleList)
                    {
                        ArticleList articleListItems = (ArticleList)baseBean;

                        Response response = articleListItems.getResponse();
                        if(response != null)
                        {
                            Results[] results = response.getResults();

                            if(results != null && results.length >0)
                            {
                                emptyResultTxtView.setVisibility(View.GONE);

                                // Arrays.asList gives a fixed-size view, so the results are copied
                                // into a resizable ArrayList before they reach the adapter.
                                ArrayList<Results> arrayList = new ArrayList<Results>(Arrays.asList(results));

                                // A null adapter means this is the first page with results, so the
                                // adapter is created; later pages are appended to it.
                                if(adapterArticles == null)
                                {
                                    adapterArticles = new ArticleListAdapter(ArticleListActivity.this, arrayList);
                                    articleList.setAdapter(adapterArticles);
                                }else
                                {
                                    adapterArticles.addItems(arrayList);
                                }

                            }else
                            {
                                // A missing or empty result array ends paging, and the listener is
                                // removed so no further pages are requested. For example, an empty
                                // page 1 shows the empty-result text, while an empty page 3 adds
                                // the footer under the first two pages.
                                removeLoadMoreListener();
                                if(pageNumber == 1)
                                {
                                    emptyResultTxtView.setVisibility(View.VISIBLE);
                                }else
                                {
                                    LayoutInflater inflater = (LayoutInflater)
                                            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View paginationFinished =
                                            inflater.inflate(R.layout.pagination_finished, null, false);
                                    articleList.addFooterView(paginationFinished);
                                }
                            }

                        }
                    }
                    // Runs after every success, including a bean of another type or a null
                    // response, so the spinner or the list's load-more state is always ended.
                    if(pageNumber == 1) {
                        hideProgress();
                    }
                    else {
                        articleList.onLoadMoreComplete();
                    }
                }

                @Override
                public void onError(ErrorBean errorBean) {
                    // Nothing is touched once the activity is finishing.
                    if(!isFinishing())
                    {
                        if(errorBean != null && errorBean.getError() != null)
                        {
                            Toast.makeText(getApplicationContext(), errorBean.getError(), Toast.LENGTH_SHORT).show();
                        }
                        // For example, if page 3 fails, pageNumber drops back to 2 and the list's
                        // load-more state is ended; a first-page failure only hides the spinner
                        // and leaves the list empty.
                        if(pageNumber == 1) {
                        hideProgress();
                        }
                        else {
                            // The failed page is asked for again on the next load more.
                            pageNumber--;
                            articleList.onLoadMoreComplete();
                        }
                    }
                }
            });

        }
    }

    /**
     * The listener raises pageNumber before the request, so the callbacks see the number of the
     * page being loaded.
     */
    private void setLoadMoreListener()
    {
        articleList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //call http client
                if(checkInternetConnection())
                {
                    pageNumber++;
                    populateSearchResult();
                }else
                {
                    // When offline, the page number stays the same and the list's load-more state
                    // is ended, so the same page can be asked for again later.
                    articleList.onLoadMoreComplete();
                }
            }
        });
    }
    /**
     * Called once the results run out, so scrolling to the end no longer triggers requests.
     */
    private void removeLoadMoreListener()
    {
        articleList.setOnLoadMoreListener(null);
    }
}
