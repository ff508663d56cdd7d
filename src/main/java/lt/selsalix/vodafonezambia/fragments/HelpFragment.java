/*
 * Help screen that lists FAQs fetched from the web service and offers phone, messenger and in-app
 * chat actions. The chat opens in a web view that scales up over the content; while it is showing,
 * back-press events from the event bus step back through its history and then scale it out. After
 * each resume the container animates up once layout is done. When the fragment finishes, the web
 * view scales out first, then the container animates down, and only then is a
 * FragmentFinishedEvent posted carrying the next fragment.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import lt.selsalix.vodafonezambia.BaseEventFragment;
import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.adapters.FAQAdapter;
import lt.selsalix.vodafonezambia.event.BackPressEvent;
import lt.selsalix.vodafonezambia.event.FragmentFinishedEvent;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.FAQ;
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils;
import lt.selsalix.vodafonezambia.utils.Flavors;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.client.Response;

public class HelpFragment extends BaseEventFragment {
    @Bind(R.id.help_list) protected RecyclerView list;
    @Bind(R.id.help_webview) protected WebView webView;
    @Bind(R.id.help_container) protected View container;
    private View rootView;

    /**
     * Filled by the FAQ request callback and given to faqAdapter at construction; the callback
     * clears it before adding, so a repeated load does not duplicate entries.
     */
    final List<FAQ> faqs = new ArrayList<>();
    FAQAdapter faqAdapter;

    public HelpFragment() {
        isRootThirdFragment = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        setupFAQList();

        // An empty messenger URL in the configuration hides both the button and its divider;
        // onMessengerClick checks the same string again before launching anything.
        if (getString(R.string.config_help_messengerUrl).isEmpty()) {
            rootView.findViewById(R.id.help_messenger).setVisibility(View.GONE);
            rootView.findViewById(R.id.divider_messenger).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.help_messenger).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.divider_messenger).setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener removes itself on its first call, so animateUp runs once per resume, after
        // the next layout pass has positioned the container; each resume adds a fresh listener.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                animateUp();
            }
        });
    }

    private void setupFAQList() {
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The callback reads faqAdapter, which is assigned a few lines below, so this order relies
        // on the response arriving after setupFAQList has returned; a response that lands after
        // the fragment was detached is dropped.
        Api.services.faqs(new MyCallback<BaseModel<List<FAQ>>>() {
            @Override
            public void success(BaseModel<List<FAQ>> listBaseModel, Response response) {
                if(!HelpFragment.this.isAdded()) return;
                faqs.clear();
                faqs.addAll(listBaseModel.getData());
                faqAdapter.notifyDataSetChanged();
            }
        });

        faqAdapter = new FAQAdapter(getActivity(), faqs);
        list.setAdapter(faqAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_help;
    }

    @OnClick(R.id.help_exit)
    public void onExitClick() {
        removeFragment();
    }

    @OnClick(R.id.help_call)
    public void onCallClick() {
        TrackerUtils.eventHelpCall(getContext());

        // ACTION_DIAL only opens the dialer with the number filled in; the resource is parsed as
        // the whole URI, so it has to include its own scheme.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse(getContext().getString(R.string.help_contact_number)));
        startActivity(callIntent);
    }

    @OnClick(R.id.help_messenger)
    public void onMessengerClick() {
        String helpUrl = getString(R.string.config_help_messengerUrl);
        if (helpUrl.isEmpty()) return;

        TrackerUtils.eventHelpMessenger(getContext());

        Intent messengerIntent = new Intent(Intent.ACTION_VIEW);
        messengerIntent.setData(Uri.parse(helpUrl));
        startActivity(messengerIntent);
    }

    @OnClick(R.id.help_chat)
    public void onChatClick() {
        TrackerUtils.eventHelpChat(getContext());

        // Stays true while the chat may be open; onEvent clears it only on a back press that finds
        // the web view scaled to zero.
        ignoreBackButton = true;

        scaleInWebView();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getContext().getString(R.string.help_chat_link));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    /**
     * A scale above zero is what onEvent treats as the chat being open, so the web view starts at
     * zero and grows to full size.
     */
    void scaleInWebView() {
        webView.setVisibility(View.VISIBLE);
        webView.setScaleX(0f);
        webView.setScaleY(0f);
        webView.animate().scaleX(1f).scaleY(1f).start();
    }

    /**
     * The runnable runs when the scale-down ends; the view remains visible at scale zero unless
     * the runnable hides it.
     */
    void scaleOutWebView( final Runnable runnable) {
        webView.animate().scaleX(0f).scaleY(0f)
                .withEndAction(runnable).start();
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_HELP;
    }

    @Override
    public Weights getFragmentWeight() {
        Flavors flavor = Flavors.current();

        // The GHANA flavor uses the SECOND weight; every other flavor uses THIRD.
        if(flavor.equals(Flavors.GHANA)) return Weights.SECOND;

        return Weights.THIRD;
    }

    @Override
    public void onFragmentFinish(final BaseFragment newFragment) {
        scaleOutWebView(new Runnable() {
            @Override
            public void run() {
                animateDown(newFragment);
            }
        });
    }

    @Subscribe
    public void onEvent(BackPressEvent event) {
        // Trace: with the chat open and two pages visited, the first back press returns to the
        // first page, the second scales the web view out and hides it, and the third, finding
        // scale zero, clears ignoreBackButton.
        if (webView.getScaleX() > 0f) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                scaleOutWebView(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            ignoreBackButton = false;
        }
    }

    private void animateUp() {
        CustomAnimationUtils.animateUp(getActivity(), container, 0);
    }

    private void animateDown(final BaseFragment newFragment) {
        // If the fragment is already detached, no animation runs and no FragmentFinishedEvent is
        // posted.
        if(!isAdded()) return;

        CustomAnimationUtils.animateDown(getActivity(), container, 0, new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new FragmentFinishedEvent(newFragment));
            }
        });
    }
}
