/*
 * Lets the user switch the selected line's package to another eligible one. onCreate reads the
 * MSISDN from the intent and the current package id from stored login details, then getPackages
 * fetches the eligible list and setupList shows it. Tapping a different package runs
 * executePackageMigration, which on success records the new package as current and calls
 * getPackages again, so the list is rebuilt against it. Both requests share one LoadingView, and
 * each request replaces its idle-button listener when it starts, so a retry repeats the request
 * started most recently.
 */
package com.selnenia.jawwal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selnenia.jawwal.adapter.PackageMigrationAdapter;
import com.selnenia.jawwal.local.LocalDataProvider;
import com.selnenia.jawwal.server.objects.Package;
import com.selnenia.jawwal.server.objects.Packages;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.selnenia.jawwal.threading.tasks.ExecutePackageMigrationTask;
import com.selnenia.jawwal.threading.tasks.GetEligibalePackagesTask;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

import java.util.ArrayList;

public class PackageMigrationActivity extends BaseActivity {

	private String mSelectedMSISDN;
	private ListView mList;
	private PackageMigrationAdapter mAdapter;
	private LoadingView mLoadingView;
	private String mCurrentPackageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_migration);

		mSelectedMSISDN = getIntent().getStringExtra("SelectedMSISDN");
		// Read here and replaced after a migration. Both the adapter and the click check in
		// setupList compare against this value.
		mCurrentPackageId = LocalDataProvider.getInstance(getApplicationContext()).getLoginDetails()
				.getPackageID();

		mList = (ListView) findViewById(R.id.package_migration_listview);

		// Attached and hidden at once; each request shows it again before it starts.
		mLoadingView = LoadingView.attachToActivity(this);
		mLoadingView.hide();

		getPackages();
	}

	private void getPackages() {
		mLoadingView.show();
		mLoadingView.setOverlayMode(false);
		mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
			@Override
			public void OnIdleButtonClick(LoadingView loadingView) {
				super.OnIdleButtonClick(loadingView);
				PackageMigrationActivity.this.getPackages();
			}
		});

		GetEligibalePackagesTask task = new GetEligibalePackagesTask(this);
		task.setTaskCallback(new BaseTask.BaseTaskCallback<Response<Packages>>() {
			@Override
			public void onPostExecute(Response<Packages> result) {
				// Status 1 with at least one package fills the list, while status 1 with a null or
				// empty list shows a blocking dialog instead. Status 8 hides the loader and shows
				// the message from result.extra. Status 4 turns the loader into an idle overlay
				// whose button calls getPackages again. Any other status leaves the loader showing
				// as it was.
				switch (result.status) {
					case 1:
						mLoadingView.hide();
						if (result.data != null && result.data.getPackages() != null
								&& result.data.getPackages().size() > 0) {
							setupList(result.data.getPackages());

						} else {

							setupEmptyDialog(result.message);

						}
						break;
					case 8:
						mLoadingView.hide();
						Toast.makeText(getApplicationContext(), result.extra.getMessage(),
								Toast.LENGTH_LONG).show();
						break;
					case 4:
						mLoadingView.setLoading(false);
						mLoadingView.showIdleText(false);
						mLoadingView.setOverlayMode(true);
						break;
				}
			}
		});
		task.executeAsync(mSelectedMSISDN);

	}

	private void executePackageMigration(final String newPackageId) {
		mLoadingView.show();
		mLoadingView.setOverlayMode(false);
		// newPackageId is captured, so a retry from the idle button repeats the same migration.
		mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
			@Override
			public void OnIdleButtonClick(LoadingView loadingView) {
				super.OnIdleButtonClick(loadingView);
				PackageMigrationActivity.this.executePackageMigration(newPackageId);
			}
		});

		ExecutePackageMigrationTask task = new ExecutePackageMigrationTask(this);
		task.setTaskCallback(new BaseTask.BaseTaskCallback<Response<String>>() {
			@Override
			public void onPostExecute(Response<String> result) {
				// Same status handling as getPackages, except that status 1 shows result.data as a
				// toast and then refreshes the list.
				switch (result.status) {
					case 1:
						mLoadingView.hide();
						Toast.makeText(getApplicationContext(), result.data, Toast.LENGTH_LONG).show();
						// After status 1 the new package is the current one and the eligible list is
						// fetched again.
						mCurrentPackageId = newPackageId;
						getPackages();

						break;
					case 8:
						mLoadingView.hide();
						Toast.makeText(getApplicationContext(), result.extra.getMessage(),
								Toast.LENGTH_LONG).show();
						break;
					case 4:
						mLoadingView.setLoading(false);
						mLoadingView.showIdleText(false);
						mLoadingView.setOverlayMode(true);
						break;
				}
			}
		});
		// The task receives the line's MSISDN first, then the target package id.
		task.executeAsync(new Object[]{mSelectedMSISDN, newPackageId});
	}

	protected void setupList(final ArrayList<Package> items) {
		// A new adapter is built on every call and given the current package id at that moment, so
		// a refresh after a migration replaces the old list entirely.
		mAdapter = new PackageMigrationAdapter(this, items, mCurrentPackageId);
		mList.setAdapter(mAdapter);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
				final Package item = (Package) parent.getItemAtPosition(position);
				// mCurrentPackageId is read when the item is clicked, not when the listener is
				// made. After a migration succeeds, a tap on the newly current package is
				// therefore refused even before the list reloads.
				if (item.getPackageId().equals(mCurrentPackageId)) {
					Toast.makeText(PackageMigrationActivity.this, "This package is already selected",
							Toast.LENGTH_LONG).show();
				}else{
					executePackageMigration(item.getPackageId());
				}

			}
		});
	}

	/**
	 * The dialog cannot be dismissed with back or an outside tap. Its only button closes the
	 * activity, because there is no package to choose.
	 */
	private void setupEmptyDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
