/*
 * Lets the user pick one of five fixed report reasons and confirm. Choosing a row enables the
 * confirm button and has the adapter mark that row as selected. Confirming shows a success toast
 * and closes the screen; the chosen reason is used only for the highlight.
 */
package com.zalveren.miaolive.ui.activity;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zalveren.miaolive.ui.adapter.ReasonAdapter;
import com.zalveren.miaolivezhibo.R;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseActivity {

  private List<String> reasons;
  private ReasonAdapter reasonAdapter;
  /**
   * The ListView row id of the chosen reason, passed to the adapter so it can draw the selection.
   */
  private long selectedReason;

  @Override public String getPageTitle() {
    return getString(R.string.report_title);
  }

  @Override public void initView() {
    setContentView(R.layout.activity_report);
    reasons = new ArrayList<>();
    setupToolbar();
    final Button confirmButton = (Button) findViewById(R.id.report_button);
    ListView listView = (ListView) findViewById(R.id.reason_list);
    setConfirmText(confirmButton);
    listView.setAdapter(reasonAdapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // Any row click enables confirm; the adapter is refreshed so that both the old and the new
      // selection redraw.
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        confirmButton.setEnabled(true);
        selectedReason = l;
        reasonAdapter.setSelectedId(selectedReason);
        reasonAdapter.notifyDataSetChanged();
      }
    });

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Toast.makeText(ReportActivity.this, R.string.report_success, Toast.LENGTH_SHORT).show();
        finish();
      }
    });
  }

  /**
   * Creates the adapter over the empty list and then adds the five reasons. It must run before
   * listView.setAdapter in initView, or the adapter is still null there.
   */
  private void setupToolbar() {

    reasonAdapter = new ReasonAdapter(reasons);
    reasons.add(getString(R.string.reason_sex));
    reasons.add(getString(R.string.reason_politics));
    reasons.add(getString(R.string.reason_copyright));
    reasons.add(getString(R.string.reason_ad));
    reasons.add(getString(R.string.reason_other));
    reasonAdapter.notifyDataSetChanged();
  }

  /**
   * The "@" at index 0 is covered by an ImageSpan showing icon_report, and the space keeps the
   * icon apart from the confirm text.
   */
  private void setConfirmText(Button confirmButton) {
    String report_confirm_text = getString(R.string.report_confirm);
    SpannableStringBuilder builder = new SpannableStringBuilder("@ " + report_confirm_text);
    ImageSpan span = new ImageSpan(this, R.drawable.icon_report);
    builder.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    confirmButton.setText(builder);
  }
}
