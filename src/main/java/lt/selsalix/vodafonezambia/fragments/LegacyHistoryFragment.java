/*
 * Shows a usage history list for one category and downloads the same history as a report file.
 * onCreateView sets the title from the category, builds the adapter over the shared usages list
 * and calls getHistory. Its callback sorts the returned entries, inserts day headers and a
 * trailing download row, then notifies the adapter. A DownloadUsageHistoryEvent from the event bus
 * sends the filter values kept in the filter buttons' tags together with the category type, and
 * the response is written to the public Downloads folder once storage permission is granted, then
 * offered to a viewer app. setCategory has to be called before the view is created, since the
 * category fixes both the title and the request type.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.Bind;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import lt.selsalix.vodafonezambia.BaseEventFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.VodafoneApp;
import lt.selsalix.vodafonezambia.adapters.UsageAdapter;
import lt.selsalix.vodafonezambia.event.DownloadUsageHistoryEvent;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.Categories;
import lt.selsalix.vodafonezambia.models.DownloadUsageHistoryRequestBody;
import lt.selsalix.vodafonezambia.models.Usage;
import lt.selsalix.vodafonezambia.models.UsegeHistoryFormat;
import lt.selsalix.vodafonezambia.utils.Flavors;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.views.ColoredProgressBar;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.Subscribe;

import retrofit.client.Header;
import retrofit.client.Response;

public class LegacyHistoryFragment extends BaseEventFragment {

    private View rootView;
    /**
     * Backing list of the adapter, changed in place. After a response it holds the sorted entries
     * plus header rows and one download row at the end.
     */
    final List<Usage> usages = new ArrayList<>();
    /**
     * Defaults to DATA from the constructor and is replaced by setCategory. It is read in
     * onCreateView, getHistory and onEvent, so a change made after the view exists leaves the
     * title and adapter on the old value while later requests use the new one.
     */
    Categories category;
    UsageAdapter adapter;

    @Bind(R.id.usage_history_recycler)
    protected RecyclerView historyList;
    @Bind(R.id.usage_history_title)
    protected TextView title;
    @Bind(R.id.usage_history_empty)
    protected TextView empty;
    @Bind(R.id.progress_bar)
    protected ColoredProgressBar progress;
    @Bind(R.id.usage_history_filter)
    protected View filtersContainer;
    @Bind(R.id.usage_history_filter_rows)
    protected Button filterRows;
    @Bind(R.id.usage_history_filter_date_from)
    protected Button filterDateFrom;
    @Bind(R.id.usage_history_filter_date_to)
    protected Button filterDateTo;

    /**
     * The default category is DATA unless one was already set. Every flavor except GHANA gets the
     * four slide animations in replacementAnimations.
     */
    public LegacyHistoryFragment() {
        if (category == null) {
            category = Categories.DATA;
        }
        switch (Flavors.current()) {
            case GHANA:
                break;
            default:
                replacementAnimations = new int[]{
                        R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left,
                        R.anim.slide_in_from_left,
                        R.anim.slide_out_to_right};
        }
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_USAGE_HISTORY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        switch (Flavors.current()) {
            case GHANA:
                rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeFragment();
                    }
                });
                break;
            default:
                break;
        }

        //Setup title
        switch (category) {
            case VOICE:
                title.setText(getString(R.string.usage_history_voice_title));
                break;
            case VOICESMS:
                title.setText(getString(R.string.usage_history_voiceSms));
                break;
            case DATA:
                title.setText(getString(R.string.usage_history_data_title));
                break;
            case SMS:
                title.setText(getString(R.string.usage_history_sms_title));
                break;
        }

        //Setup list
        setupList();
        // History is requested once per view creation, and setupFilter hides the filter bar right
        // after.
        getHistory();

        setupFilter();

        return rootView;
    }

    private void setupFilter() {
        filtersContainer.setVisibility(View.GONE);
    }

    /**
     * Offers row counts of 10, 20, 50 and 100. The picked title becomes the button's text and tag,
     * and onEvent reads that tag as the amount when it is a String; getHistory sends only the
     * type, so the choice shapes the download request rather than the shown list.
     */
    private void showRowsPopup() {
        PopupMenu popup = new PopupMenu(getContext(), filterRows);
        popup.getMenu().add("10");
        popup.getMenu().add("20");
        popup.getMenu().add("50");
        popup.getMenu().add("100");

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                filterRows.setText(item.getTitle());
                filterRows.setTag(item.getTitle());
                getHistory();
                return false;
            }
        });
        popup.show();
    }

    /**
     * Opens on the date in the view's Long tag, or on today when no such tag is stored.
     */
    private void showDatePicker(final TextView clickedView) {

        long dateSuggestionTimestamp;
        if (clickedView.getTag() != null && clickedView.getTag() instanceof Long) {
            dateSuggestionTimestamp = (Long) clickedView.getTag();
        } else {
            dateSuggestionTimestamp = System.currentTimeMillis();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateSuggestionTimestamp);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The calendar starts at the current moment and only year, month and day are
                // replaced, so the stored millis carry the current time of day: picking 5 March at
                // 14:30 stores 5 March 14:30. The tag later feeds onEvent's start or end date.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                clickedView.setTag(cal.getTime().getTime());
                String formattedDate = VodafoneApp.getInstance().getDateFormat().format(cal.getTime());
                clickedView.setText(formattedDate);
                getHistory();
            }
        };

        DatePickerDialog dpd = new DatePickerDialog(getContext(), callback, year, month, day);
        dpd.show();
    }

    /**
     * Maps the category to the request type: VOICE and VOICESMS both send VOICE, DATA sends DATA,
     * and any other category sends SMS. The list is made visible and the empty text hidden before
     * the call, and the response handler sets both again from the result.
     */
    private void getHistory() {

        String type;
        switch (category) {
            case VOICE:
            case VOICESMS:
                type = "VOICE";
                break;
            case DATA:
                type = "DATA";
                break;
            default:
                type = "SMS";
        }
        historyList.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);

        // MyCallback is given the progress bar, and its success runs before the list is rebuilt.
        Api.services.usageHistory(type, new MyCallback<BaseModel<List<Usage>>>(progress) {
            @Override
            public void success(BaseModel<List<Usage>> listBaseModel, Response response) {
                super.success(listBaseModel, response);
                handleUsageHistoryResponse(listBaseModel, response);
            }
        });
    }

    /**
     * Only a non-null, non-empty data list replaces the rows. On null or empty data just the
     * visibility flips, and usages keeps what it held before.
     */
    private void handleUsageHistoryResponse(BaseModel<List<Usage>> listBaseModel, Response response) {
        if (listBaseModel.getData() != null && listBaseModel.getData().size() > 0) {
            historyList.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);

            usages.clear();
            if (listBaseModel.getData() != null) {
                usages.addAll(listBaseModel.getData());
            }
            // Sorting must come before addHeaders, which compares neighbouring rows, and
            // addDownload must run last so the download row stays at the end.
            Collections.sort(usages);
            addHeaders();
            addDownload();
            adapter.notifyDataSetChanged();

        } else {
            historyList.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }


    // Inserts a day header before the first entry of each day
    private void addHeaders() {
        if (usages.size() > 0) {
            usages.add(0, new Usage(usages.get(0).getTimestamp()));
            // Worked example: entries on days A, A, B become H(A), A, A, H(B), B. Each header
            // carries the timestamp of the entry it precedes, so after an insert at i the loop
            // moves on to that entry, finds the same day as the header before it and inserts
            // nothing more. Days are compared by Calendar.DAY_OF_YEAR in the default time zone.
            for (int i = 1; i < usages.size(); i++) {
                if (!usages.get(i).isHeader() && !usages.get(i).isHeader()) {

                    Calendar calCurrent = Calendar.getInstance();
                    calCurrent.setTimeInMillis(usages.get(i).getTimestamp());

                    Calendar calPrevious = Calendar.getInstance();
                    calPrevious.setTimeInMillis(usages.get(i - 1).getTimestamp());

                    if (calCurrent.get(Calendar.DAY_OF_YEAR) != calPrevious.get(Calendar.DAY_OF_YEAR)) {
                        usages.add(i, new Usage(usages.get(i).getTimestamp()));
                    }
                }
            }
        }
    }

    /**
     * The download row has timestamp 0 and is flagged as download, not header. It is appended only
     * when there are entries.
     */
    private void addDownload() {
        if (usages.size() > 0) {
            Usage downloadUsage = new Usage(0L);
            downloadUsage.setDownload(true);
            downloadUsage.setHeader(false);
            usages.add(downloadUsage);
        }
    }

    @Subscribe
    public void onEvent(final DownloadUsageHistoryEvent event) {
        // Start and end dates come from the date buttons' Long tags, and the row count from the
        // rows button's String tag. Each one stays null when its tag is missing, is of another
        // type, or, for the row count, does not parse as a number.
        Long startDate = null, endDate = null, amount = null;
        if (filterDateFrom.getTag() != null && filterDateFrom.getTag() instanceof Long) {
            startDate = (Long) filterDateFrom.getTag();
        }
        if (filterDateTo.getTag() != null && filterDateTo.getTag() instanceof Long) {
            endDate = (Long) filterDateTo.getTag();
        }
        if (filterRows.getTag() != null && filterRows.getTag() instanceof String) {
            try {
                amount = Long.parseLong((String) filterRows.getTag());
            } catch (NumberFormatException ignored) {

            }
        }
        String type;
        // As in getHistory, VOICESMS is sent as VOICE, so the report matches the shown list.
        switch (category) {
            case VOICE:
            case VOICESMS:
                type = "VOICE";
                break;
            case DATA:
                type = "DATA";
                break;
            default:
                type = "SMS";
                break;
        }

        // The constructor order is amount, end date, format, start date, type.
        DownloadUsageHistoryRequestBody body = new DownloadUsageHistoryRequestBody(amount, endDate, event.getDownloadFormat(), startDate, type);
        // On success, the second Response argument is written to disk in the format the event
        // asked for.
        Api.services.downloadUsageHistory(body, new MyCallback<Response>(progress) {
            @Override
            public void success(Response usageHistoryResponse, Response response) {
                super.success(usageHistoryResponse, response);
                writeResponseBodyToDisk(response, event.getDownloadFormat());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_usage_history_legacy;
    }

    @Override
    public Weights getFragmentWeight() {
        // GHANA returns SECOND and every other flavor THIRD.
        return Flavors.current().equals(Flavors.GHANA) ? Weights.SECOND : Weights.THIRD;
    }

    private void setupList() {
        // The adapter wraps usages itself, so rebuilding that list and calling
        // notifyDataSetChanged is enough to refresh the screen. The category is fixed into the
        // adapter here.
        adapter = new UsageAdapter(usages, getContext(), category);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(llm);
        historyList.setAdapter(adapter);
    }

    public void setCategory(Categories category) {
        this.category = category;
    }

    private void saveFile(Response body, String filename) {
        try {
            // Files go into the public Downloads folder. The canonical-path check drops any name
            // that resolves outside that folder, for example "../x", and returns without writing.
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(downloadsDir + File.separator + filename);
            if (!file.getCanonicalPath().startsWith(downloadsDir.getCanonicalPath() + File.separator)) {
                return;
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Copies in 4096-byte chunks until read returns -1, then flushes and hands the
                // file to onFileDownloaded.
                byte[] buffer = new byte[4096];

                inputStream = body.getBody().in();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                onFileDownloaded(file);
            } catch (IOException e) {
                // A copy failure is only printed, and onFileDownloaded is skipped. The streams are
                // closed in finally, and an IOException from close or from getCanonicalPath lands
                // in the outer catch.
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onFileDownloaded(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Any name containing ".xls" gets the Excel MIME type. Other files, such as PDF reports,
        // are sent with the URI alone.
        if (file.getName().contains(".xls")) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        } else {
            intent.setData(Uri.fromFile(file));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // setData clears the MIME type set above, so the retry lets the system match on the
            // URI alone. With no app for that either, the report just stays in Downloads.
            intent.setData(Uri.fromFile(file));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    private void writeResponseBodyToDisk(final Response response, final UsegeHistoryFormat format) {
        // When permission is denied, onNext does nothing. Errors and completion are ignored as
        // well.
        Observer<Boolean> subscriber = new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean granted) {
                if (granted) {
                    // The server may suggest a file name in the X-Filename header
                    String filename = null;
                    List<Header> headers = response.getHeaders();
                    for (Header h : headers) {
                        // The name match ignores case, and the first matching header wins. The
                        // status line comes as a header without a name.
                        if ("X-Filename".equalsIgnoreCase(h.getName())) {
                            filename = h.getValue();
                            break;
                        }
                    }
                    // Without the header, the name falls back by format: PDF gives report.pdf and
                    // XLS gives report.xls. Any other format leaves it null.
                    if (filename == null) {
                        switch (format) {
                            case PDF:
                                filename = "report.pdf";
                                break;
                            case XLS:
                                filename = "report.xls";
                                break;
                            default:
                                break;
                        }
                    }
                    saveFile(response, filename);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        // The grant result arrives in onNext, and saving happens only from there.
        new RxPermissions(getActivity())
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(subscriber);
    }
}
