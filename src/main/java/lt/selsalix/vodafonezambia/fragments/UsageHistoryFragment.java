/*
 * Shows a list of usage records for one category and lets the user save a report of them to the
 * Downloads folder. When the view is created, it wires the list to an adapter over the shared
 * usages list and asks the web service for the history. On success it refills that list, sorted,
 * with a date header before each day's run and a download entry at the end. A
 * DownloadUsageHistoryEvent from the event bus starts a report request built from the filter
 * buttons' tags, and the reply is written to disk once storage permission is granted, then opened
 * in a viewer. setCategory must be called before the view is created, because the adapter reads
 * the category then.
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

public class UsageHistoryFragment extends BaseEventFragment {
    @Bind(R.id.usage_history_empty)
    protected TextView empty;

    @Bind(R.id.progress_bar)
    protected ColoredProgressBar progress;

    @Bind(R.id.usage_history_recycler)
    protected RecyclerView historyList;

    @Bind(R.id.usage_history_filter)
    protected View filtersContainer;

    @Bind(R.id.usage_history_filter_rows)
    protected Button filterRows;

    @Bind(R.id.usage_history_filter_date_from)
    protected Button filterDateFrom;

    @Bind(R.id.usage_history_filter_date_to)
    protected Button filterDateTo;

    /**
     * Final, so the list given to the adapter in setupList is the same one
     * handleUsageHistoryResponse refills before calling notifyDataSetChanged.
     */
    final List<Usage> usages = new ArrayList<>();
    UsageAdapter adapter;

    /**
     * Chooses which usage type is requested and is passed to the adapter; the constructor sets it
     * to DATA.
     */
    Categories category;
    private View rootView;

    public UsageHistoryFragment() {
        // No initializer sets category, so at construction it is null here and becomes DATA;
        // setCategory can change it afterwards.
        if (category == null) {
            category = Categories.DATA;
        }

        // The build flavor is fixed per build, so this always resolves to the same constant.
        // valueOf throws if no constant matches it.
        switch (Flavors.current()) {
            case GHANA:
                break;
            default:
                // Every flavor but GHANA gets slide transitions for replacing this fragment; GHANA
                // leaves the inherited value as it is.
                replacementAnimations = new int[]{
                        R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left,
                        R.anim.slide_in_from_left,
                        R.anim.slide_out_to_right};
                break;
        }
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_USAGE_HISTORY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Only the GHANA flavor wires a back button here, and it removes this fragment.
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

        // The adapter must be attached before getHistory's reply arrives, since the reply only
        // notifies that adapter.
        setupList();
        getHistory();

        setupFilter();

        return rootView;
    }

    private void setupFilter() {

        // Hidden at setup; nothing in this class shows it again.
        filtersContainer.setVisibility(View.GONE);
    }

    private void showRowsPopup() {
        // Offers fixed row counts. The chosen title becomes both the button text and its tag, and
        // the tag is what onEvent later parses as the row amount.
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

    private void showDatePicker(final TextView clickedView) {

        final long dateSuggestionTimestamp;
        // The tag holds the previously chosen date in milliseconds; without one, the dialog opens
        // on today.
        if (clickedView.getTag() != null && clickedView.getTag() instanceof Long) {
            dateSuggestionTimestamp = (long) clickedView.getTag();
        } else {
            dateSuggestionTimestamp = System.currentTimeMillis();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateSuggestionTimestamp);


        int year = cal.get(Calendar.YEAR);
        // Calendar months are zero-based, as DatePickerDialog expects, so no adjustment is needed.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Starts from the current moment and replaces only year, month and day, so the
                // stored timestamp keeps the current time of day.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The tag, not the displayed text, is what onEvent reads as the date filter.
                clickedView.setTag(cal.getTime().getTime());

                String formattedDate = VodafoneApp.getInstance().getDateFormat().format(cal.getTime());
                clickedView.setText(formattedDate);

                // getHistory sends only the category type, so the new date does not narrow this
                // list; it only affects later downloads.
                getHistory();

            }
        };

        DatePickerDialog dpd = new DatePickerDialog(getContext(), callback, year, month, day);
        dpd.show();
    }

    private void getHistory() {

        String type;
        // VOICESMS shares the VOICE request, and every category other than VOICE, DATA and
        // VOICESMS is requested as SMS.
        switch (category) {
            case VOICE:
                type = "VOICE";
                break;
            case DATA:
                type = "DATA";
                break;
            case VOICESMS:
                type = "VOICE";
                break;
            default:
                type = "SMS";
                break;
        }

        // The list is shown before the reply arrives; handleUsageHistoryResponse switches to the
        // empty text if no records come back.
        historyList.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);

        // The callback is given the progress bar. On success it runs the base handling first, then
        // rebuilds the list.
        Api.services.usageHistory(type, new MyCallback<BaseModel<List<Usage>>>(progress) {
            @Override
            public void success(BaseModel<List<Usage>> listBaseModel, Response response) {
                super.success(listBaseModel, response);
                handleUsageHistoryResponse(listBaseModel, response);
            }
        });
    }

    private void handleUsageHistoryResponse(BaseModel<List<Usage>> listBaseModel, Response response) {
        // A null or empty data list leaves the previous contents in usages and only swaps the list
        // for the empty message.
        if (listBaseModel.getData() != null && listBaseModel.getData().size() > 0) {
            historyList.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            usages.clear();
            if (listBaseModel.getData() != null) {
                usages.addAll(listBaseModel.getData());
            }
            // Sorting uses Usage's natural order and must happen before addHeaders, which compares
            // neighbours' days.
            Collections.sort(usages);

            // Headers go in before the download entry, so the download entry stays last.
            addHeaders();
            addDownload();

            adapter.notifyDataSetChanged();
        } else {
            historyList.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    private void addHeaders() {
        if (usages.size() > 0) {
            // first element header
            usages.add(0, new Usage(usages.get(0).getTimestamp()));
            // Example with records a, b, c on days 5, 5, 6: the first header gives [H5, a, b, c].
            // At i=3, c's day differs from b's, so H6 is inserted there. At i=4, c is compared
            // with H6, which shares its timestamp, so nothing more is added.
            for (int i = 1; i < usages.size(); i++) {
                if (!usages.get(i).isHeader() && !usages.get(i).isHeader()) {
                    Calendar calCurrent = Calendar.getInstance();
                    calCurrent.setTimeInMillis(usages.get(i).getTimestamp());

                    Calendar calPrevious = Calendar.getInstance();
                    calPrevious.setTimeInMillis(usages.get(i - 1).getTimestamp());
                    if (calCurrent.get(Calendar.DAY_OF_YEAR) != calPrevious.get(Calendar.DAY_OF_YEAR)) {
                        // Inserting at i shifts the current record to i+1, where the next pass
                        // compares it with its own header and finds the same day.
                        usages.add(i, new Usage(usages.get(i).getTimestamp()));
                    }
                }
            }
        }
    }

    private void addDownload() {
        if (usages.size() > 0) {
            // A zero-timestamp entry flagged as download and not header, appended only when there
            // are records.
            Usage downloadUsage = new Usage(0l);
            downloadUsage.setDownload(true);
            downloadUsage.setHeader(false);
            usages.add(downloadUsage);
        }
    }


    @Subscribe
    public void onEvent(final DownloadUsageHistoryEvent event) {

        // Each filter stays null when its button has no tag of the expected type, and a row tag
        // that is not a number also leaves amount null. The nulls go into the request body as they
        // are.
        Long startDate = null, endDate = null, amount = null;

        if (filterDateFrom.getTag() != null && filterDateFrom.getTag() instanceof Long) {
            startDate = (long) filterDateFrom.getTag();
        }

        if (filterDateTo.getTag() != null && filterDateTo.getTag() instanceof Long) {
            endDate = (long) filterDateTo.getTag();
        }

        if (filterRows.getTag() != null && filterRows.getTag() instanceof String) {
            try {
                amount = Long.parseLong((String) filterRows.getTag());
            } catch (NumberFormatException e) {

            }
        }

        String type;
        // Maps categories to the same request types as getHistory.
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

        DownloadUsageHistoryRequestBody body = new DownloadUsageHistoryRequestBody(amount, endDate,
                event.getDownloadFormat(), startDate, type);

        // On success, the raw response is passed on with the event's format, which decides the
        // fallback file name.
        Api.services.downloadUsageHistory(body, new MyCallback<Response>(progress) {
            @Override
            public void success(Response responseBody, Response response) {
                super.success(responseBody, response);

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
        return R.layout.fragment_usage_history;
    }

    @Override
    public Weights getFragmentWeight() {
        // GHANA uses weight SECOND, every other flavor THIRD.
        return Flavors.current().equals(Flavors.GHANA) ? Weights.SECOND : Weights.THIRD;
    }

    private void setupList() {
        adapter = new UsageAdapter(usages, getContext(), category);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        historyList.setLayoutManager(llm);
        historyList.setAdapter(adapter);
    }

    private void saveFile(Response body, String filename) {
        try {
            // The name can come from a server header, so the resolved path is checked to stay
            // inside Downloads. A name like ../x resolves outside and is rejected with an
            // IOException, which the outer catch prints.
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File targetFile = new File(downloadsDir + File.separator + filename);
            String downloadsPath = downloadsDir.getCanonicalPath();
            // The trailing separator stops a sibling directory whose name merely starts with the
            // same text from passing the prefix test.
            if (!downloadsPath.endsWith(File.separator)) {
                downloadsPath = downloadsPath + File.separator;
            }
            if (!targetFile.getCanonicalPath().startsWith(downloadsPath)) {
                throw new IOException("Invalid file name: " + filename);
            }
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];

                // Copies the body in 4096-byte chunks until read returns -1, then opens the file.
                // A failure during the copy is printed, and the file is not opened.
                inputStream = body.getBody().in();
                outputStream = new FileOutputStream(targetFile);

                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();

                onFileDownloaded(targetFile);

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                // Both streams are closed even after a failure; an IOException from closing
                // reaches the outer catch.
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

    private void onFileDownloaded(File targetFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Any name containing .xls, such as report.xls or report.xlsx, is given the Excel MIME
        // type; other files are opened by URI alone.
        if (targetFile.getName().contains(".xls")) {
            intent.setDataAndType(Uri.fromFile(targetFile), "application/vnd.ms-excel");
        } else {
            intent.setData(Uri.fromFile(targetFile));
        }

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Clears the MIME type and retries with the URI alone, so the system can pick a viewer
            // by file. With no viewer for that either, the file just stays in Downloads.
            intent.setData(Uri.fromFile(targetFile));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    private void writeResponseBodyToDisk(final Response response, final UsegeHistoryFormat format) {
        // Only onNext acts; subscription, errors and completion are ignored.
        Observer<? super Boolean> observer = new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean permissionGranted) {
                // A denied permission skips the save without notice.
                if (permissionGranted) {
                    List<Header> headers = response.getHeaders();
                    String filename = null;
                    // The header name is matched case-insensitively, and the first matching header
                    // wins. The status line comes as a header without a name.
                    for (Header h : headers) {
                        if ("X-Filename".equalsIgnoreCase(h.getName())) {
                            filename = h.getValue();
                            break;
                        }
                    }
                    // Without the header, the name falls back to one matching the requested
                    // format.
                    if (filename == null) {
                        switch (format) {
                            case PDF:
                                filename = "report.pdf";
                                break;
                            case XLS:
                                filename = "report.xls";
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
        // Permission is asked for on each download; the observer above receives the result and
        // does the save.
        new RxPermissions(getActivity()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(observer);
    }

    public void setCategory(Categories category) {
        // Must be set before onCreateView, when setupList hands the category to the adapter; a
        // later change affects only the request types.
        this.category = category;
    }

}
