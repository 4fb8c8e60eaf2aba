/*
 * Shows referral earnings for a date range: totals, a per-referee list, and buttons that save the
 * shown figures as CSV or PDF in the app's private files directory. Opening the view takes both
 * default dates from ShowDatePicker, and the to date sends the first request through RestReferral.
 * Each later date pick sends a new request, reading the other date from its text view.
 * RestReferral answers through setAdapter, which stores the breakdown that the totals, the list
 * and both exports read. The host must be MainActivity, and a LeftmenuHandler must be set before
 * the view is created. The view swaps the host's menu button for a back button until it is
 * destroyed.
 */
package com.renbevo.muve.sidemenus.referral;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.sidemenus.referral.model.ReferralBreakdown;
import com.renbevo.muve.utilities.LeftmenuHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Used to show Earnings Breakdown
 */
public class EarningsBreakdownFragment extends Fragment implements View.OnClickListener, RestReferral.InitializeData, ShowDatePicker.PopulateDate {

    private static final String TAG = "BreakdownFragment";

    private MainActivity mActivity;

    private TextView mTxtFrom;
    private TextView mTxtTo;
    private TextView mTxtTotalTrips;
    private TextView mTxtTotalReferees;
    private TextView mTxtTotalEarnings;

    private RecyclerView mRecRefereeList;

    /**
     * Set only by initFromDate; later picks read the from date back from mTxtFrom.
     */
    private String mFromDate;
    /**
     * Null until the first response arrives; both export methods return early until then.
     */
    private ReferralBreakdown mReferralBreakdown;

    /**
     * Both names are fixed, so each export overwrites the previous file of its kind.
     */
    public static final String FILE_NAME_CSV = "referral_earnings.csv";
    public static final String FILE_NAME_PDF = "referral_earnings.pdf";

    private RestReferral mRestReferral;

    /**
     * Flags that tell initDates which default date to return.
     */
    private static final int FROM_DATE = 0x01;
    private static final int TO_DATE = 0x02;

    private ShowDatePicker mDatePickerUtil;

    private LeftmenuHandler leftmenuHandler;
    ImageView iv_menubtn,iv_menubackbtn;
    public static EarningsBreakdownFragment newInstance() {
        return new EarningsBreakdownFragment();
    }
    /**
     * Must be called before onCreateView, which sets the header through this handler.
     */
    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host activity makes this cast throw.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_earnings_breakdown, container, false);
        // These buttons belong to the activity's toolbar, not this layout; onDestroyView swaps
        // them back.
        iv_menubtn=mActivity.findViewById(R.id.iv_menubtn);
        iv_menubackbtn=mActivity.findViewById(R.id.iv_menubackbtn);
        iv_menubackbtn.setVisibility(View.VISIBLE);
        iv_menubtn.setVisibility(View.GONE);
        mTxtFrom = v.findViewById(R.id.txtFrom);
        mTxtTo = v.findViewById(R.id.txtTo);
        mTxtTotalTrips = v.findViewById(R.id.txtTotalTrips);
        mTxtTotalReferees = v.findViewById(R.id.txtTotalReferees);
        mTxtTotalEarnings = v.findViewById(R.id.txtTotalEarnings);

        ConstraintLayout conLayoutFrom = v.findViewById(R.id.conLayoutFrom);
        ConstraintLayout conLayoutTo = v.findViewById(R.id.conLayoutTo);

        mTxtFrom.setOnClickListener(this);
        mTxtTo.setOnClickListener(this);
        conLayoutFrom.setOnClickListener(this);
        conLayoutTo.setOnClickListener(this);

        v.findViewById(R.id.btnDownloadCsv).setOnClickListener(this);
        v.findViewById(R.id.btnDownloadPdf).setOnClickListener(this);

        mRestReferral = RestReferral.getInstance(mActivity, this);
        mDatePickerUtil = new ShowDatePicker(conLayoutFrom, conLayoutTo, mActivity, this);

        // Order matters: initToDate sends the request with mFromDate, so the from date must be set
        // first.
        initFromDate(mDatePickerUtil.initDates(FROM_DATE));
        initToDate(mDatePickerUtil.initDates(TO_DATE));

        mRecRefereeList = v.findViewById(R.id.recRefereeList);
        mRecRefereeList.setLayoutManager(new LinearLayoutManager(mActivity));
        leftmenuHandler.setHeader("EARNINGS BREAKDOWN");
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        iv_menubackbtn.setVisibility(View.GONE);
        iv_menubtn.setVisibility(View.VISIBLE);
    }

    private void initFromDate(String date) {
        mFromDate = date;
        mTxtFrom.setText(mFromDate);
    }

    private void initToDate(String date) {
        mTxtTo.setText(date);
        // Sends the first breakdown request for this view.
        mRestReferral.requestEarningBreakdown(mFromDate, date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conLayoutFrom:
                mDatePickerUtil.setFromDate(v);
                break;
            case R.id.conLayoutTo:
                mDatePickerUtil.setToDate(v);
                break;
            // A tap on a date opens the picker of its row.
            case R.id.txtFrom:
                // The date text sits inside its row layout, so its parent is passed, giving the
                // picker the same view as a tap on the row.
                mDatePickerUtil.setFromDate((View) v.getParent());
                break;
            case R.id.txtTo:
                mDatePickerUtil.setToDate((View) v.getParent());
                break;
            case R.id.btnDownloadPdf:
                createPdfFile();
                break;
            case R.id.btnDownloadCsv:
                createCsvFile();
                break;
        }
    }

    private void createCsvFile() {
        if (mReferralBreakdown == null) {
            return;
        }
        try {
            // Written to the app's files directory, one entry of getBreakdownLines per line with
            // comma-separated values.
            FileWriter writer = new FileWriter(new File(mActivity.getFilesDir(), FILE_NAME_CSV));
            for (String line : getBreakdownLines(",")) {
                writer.write(line + "\n");
            }
            writer.close();
            Toast.makeText(mActivity, "Saved " + FILE_NAME_CSV, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "Could not save " + FILE_NAME_CSV, Toast.LENGTH_SHORT).show();
        }
    }

    private void createPdfFile() {
        if (mReferralBreakdown == null) {
            return;
        }
        // A4 pages at 72 dpi, one text line every 20 points.
        PdfDocument document = new PdfDocument();
        Paint paint = new Paint();
        paint.setTextSize(12);
        List<String> lines = getBreakdownLines("   ");
        int linesPerPage = 38;
        for (int start = 0; start < lines.size(); start += linesPerPage) {
            // Page numbers count from 1: start 0 gives page 1 and start 38 gives page 2.
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, start / linesPerPage + 1).create());
            int y = 40;
            for (int i = start; i < Math.min(start + linesPerPage, lines.size()); i++) {
                page.getCanvas().drawText(lines.get(i), 40, y, paint);
                y += 20;
            }
            document.finishPage(page);
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(mActivity.getFilesDir(), FILE_NAME_PDF));
            document.writeTo(out);
            out.close();
            Toast.makeText(mActivity, "Saved " + FILE_NAME_PDF, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "Could not save " + FILE_NAME_PDF, Toast.LENGTH_SHORT).show();
        }
        // Closed after the write whether or not the save succeeded.
        document.close();
    }

    /**
     * Date range, totals, then one line per referee, with the values joined by separator.
     */
    private List<String> getBreakdownLines(String separator) {
        List<String> lines = new ArrayList<>();
        // The dates come from the text views, so an export shows the range currently displayed.
        lines.add("From" + separator + mTxtFrom.getText() + separator + "To" + separator + mTxtTo.getText());
        lines.add("Total trips" + separator + mReferralBreakdown.getTotalRides());
        lines.add("Total referees" + separator + mReferralBreakdown.getTotalReferees());
        // With "," as the separator this reads, for example, "Total earnings,150 Points".
        lines.add("Total earnings" + separator + mReferralBreakdown.getTotalAmount() + " Points");
        lines.add("Referee" + separator + "Trips" + separator + "Earnings");
        // A missing details list leaves only the five header lines.
        if (mReferralBreakdown.getDetails() != null) {
            for (ReferralBreakdown.Detail detail : mReferralBreakdown.getDetails()) {
                lines.add(detail.getReferee() + separator + detail.getTripCount() + separator + detail.getAmount() + " Points");
            }
        }
        return lines;
    }

    /**
     * Show list of referee
     *
     * @param breakdown
     */
    @Override
    public void setAdapter(ReferralBreakdown breakdown) {
        // Stored first so that setValues and later exports read this response; each response also
        // replaces the list adapter.
        mReferralBreakdown = breakdown;
        setValues();
        mRecRefereeList.setAdapter(new ReferralEarningsAdapter(breakdown));
    }

    private void setValues() {
        mTxtTotalTrips.setText(mReferralBreakdown.getTotalRides());
        mTxtTotalReferees.setText(String.valueOf(mReferralBreakdown.getTotalReferees()));
        mTxtTotalEarnings.setText(mReferralBreakdown.getTotalAmount() + " Points");
    }

    /**
     * Callback to get the from date set by user
     *
     * @param fromDate
     */
    @Override
    public void onSetFromDate(String fromDate) {
        // Each pick sends a fresh request that pairs the new date with the other date as shown.
        mTxtFrom.setText(fromDate);
        mRestReferral.requestEarningBreakdown(fromDate, mTxtTo.getText().toString());
    }

    /**
     * Callback to get the to date set by user.
     *
     * @param toDate
     */
    @Override
    public void onSetToDate(String toDate) {
        // Mirrors onSetFromDate, with the from date read from its text view.
        mTxtTo.setText(toDate);
        mRestReferral.requestEarningBreakdown(mTxtFrom.getText().toString(), toDate);
    }
}
