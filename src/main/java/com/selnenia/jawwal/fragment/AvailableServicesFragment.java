/*
 * Shows available services grouped by category in an expandable list, loading each category's
 * services only when needed. onCreateView reads the subscriber number and calls getCategories; on
 * success, setupGroup stores the categories and builds the adapter. Expanding a group whose
 * service list is empty calls getAvailableServices, and setupChild stores the result in that group
 * and refreshes the adapter. Tapping a service opens an AddRemoveDialog set to "activate", and
 * reload starts over from the categories.
 */
package com.selnenia.jawwal.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.selnenia.jawwal.R;
import com.selnenia.jawwal.ServicesActivity;
import com.selnenia.jawwal.adapter.AvailableServicesAdapter;
import com.selnenia.jawwal.dialog.AddRemoveDialog;
import com.selnenia.jawwal.server.objects.AddRemoveItem;
import com.selnenia.jawwal.server.objects.AvailableService;
import com.selnenia.jawwal.server.objects.AvailableServices;
import com.selnenia.jawwal.server.objects.AvailableServicesCategories;
import com.selnenia.jawwal.server.objects.AvailableServicesCategory;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.selnenia.jawwal.threading.tasks.GetAvailableServicesCategoriesTask;
import com.selnenia.jawwal.threading.tasks.GetAvailableServicesTask;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

import java.util.ArrayList;

public class AvailableServicesFragment extends Fragment implements
        ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener, ServicesActivity.IRefreshListener {

    /**
     * Holds the categories from the last successful load; setupChild updates entries of this list
     * by index.
     */
    private ArrayList<AvailableServicesCategory> mGroupItems;
    /**
     * Stays null until the first successful category load builds it in setupGroup.
     */
    private AvailableServicesAdapter mAdapter;
    private ExpandableListView mExpListView;
    private String mSelectedMSISDN;
    private LoadingView mLoadingView;

    public static AvailableServicesFragment newInstance(String selectedMSISDN) {
        AvailableServicesFragment frag = new AvailableServicesFragment();
        Bundle args = new Bundle();
        args.putString("SelectedMSISDN", selectedMSISDN);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((ServicesActivity) getActivity()).addObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((ServicesActivity) getActivity()).removeObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.listview_expendable, container, false);

        mExpListView = (ExpandableListView) view.findViewById(R.id.expendable_listvew);

        mSelectedMSISDN = getArguments().getString("SelectedMSISDN");

        mExpListView.setAdapter(mAdapter);

        mLoadingView = LoadingView.attachToActivity(getActivity());
        mLoadingView.hide();

        getCategories();
        return view;
    }

    private void getCategories() {
        // This uses the same retry pattern as getAvailableServices. The idle listener is set again
        // on each call, so retrying repeats the category request.
        mLoadingView.show();

        mLoadingView.setOverlayMode(false);
        mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
            @Override
            public void OnIdleButtonClick(LoadingView view) {
                super.OnIdleButtonClick(view);
                getCategories();
            }
        });

        // load categories
        GetAvailableServicesCategoriesTask getAvailableServicesCategoriesTask = new GetAvailableServicesCategoriesTask(getActivity());
        getAvailableServicesCategoriesTask.setTaskCallback(new BaseTask.BaseTaskCallback<Response<AvailableServicesCategories>>() {

            @Override
            public void onPostExecute(Response<AvailableServicesCategories> result) {
                switch (result.status) {
                    case 1:
                        mLoadingView.hide();
                        setupGroup(result.data.getCategories());
                        break;
                    case 4:
                        mLoadingView.setLoading(false);
                        mLoadingView.showIdleText(false);
                        mLoadingView.setOverlayMode(true);
                        break;
                    case 8:
                        mLoadingView.hide();
                        Toast.makeText(getActivity(), result.extra.getMessage(), Toast.LENGTH_LONG)
                                .show();
                        break;
                }
            }
        });
        // No arguments are passed, so the category request does not depend on the subscriber
        // number.
        getAvailableServicesCategoriesTask.executeAsync();
    }

    /**
     * groupPosition arrives as text and is parsed back in setupChild. For example, expanding group
     * 2 passes "2", and the result is stored in mGroupItems.get(2).
     */
    private void getAvailableServices(final String categoryId, final String groupPosition) {
        mLoadingView.show();

        mLoadingView.setOverlayMode(false);
        // A retry reuses the category ID and position captured by this call.
        mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
            @Override
            public void OnIdleButtonClick(LoadingView view) {
                super.OnIdleButtonClick(view);
                getAvailableServices(categoryId, groupPosition);
            }
        });

        // load services
        GetAvailableServicesTask getAvailableServicesTask = new GetAvailableServicesTask(
                getActivity());
        getAvailableServicesTask.setTaskCallback(new BaseTask.BaseTaskCallback<Response<AvailableServices>>() {

            @Override
            public void onPostExecute(Response<AvailableServices> result) {
                // The statuses are handled as for categories, except that success goes to
                // setupChild for the requesting group.
                switch (result.status) {
                    case 1:
                        mLoadingView.hide();
                        setupChild(result.data.getServices(), groupPosition);
                        break;
                    case 4:
                        mLoadingView.setLoading(false);
                        mLoadingView.showIdleText(false);
                        mLoadingView.setOverlayMode(true);
                        break;
                    case 8:
                        mLoadingView.hide();
                        Toast.makeText(getActivity(), result.extra.getMessage(), Toast.LENGTH_LONG)
                                .show();
                        break;
                }
            }
        });
        // The arguments go in the order category ID, then number.
        getAvailableServicesTask.executeAsync(categoryId, mSelectedMSISDN);
    }

    protected void setupChild(ArrayList<AvailableService> services, String groupPosition) {
        // This parses the text that onGroupExpand produced with String.valueOf, turning it back
        // into the group index.
        AvailableServicesCategory group = mGroupItems.get(Integer.parseInt(groupPosition));
        group.setServices(services);
        // notifyDataSetChanged makes the expanded group redraw with its new children.
        mAdapter.notifyDataSetChanged();
    }

    protected void setupGroup(ArrayList<AvailableServicesCategory> categories) {
        // The new list replaces the old one, and a new adapter is built, so services loaded
        // earlier are dropped.
        mGroupItems = categories;

        mAdapter = new AvailableServicesAdapter(getActivity(), mGroupItems);
        mExpListView.setAdapter(mAdapter);
        // The listeners are registered only here, so onGroupExpand and onChildClick can run only
        // after mAdapter exists.
        mExpListView.setOnGroupExpandListener(this);
        mExpListView.setOnChildClickListener(this);

    }

    @Override
    public void onGroupExpand(int groupPosition) {
        AvailableServicesCategory group = mAdapter.getGroup(groupPosition);
        ArrayList<AvailableService> services = group.getServices();
        // An empty service list triggers a fetch; a category that already has services is not
        // fetched again when expanded.
        if (services.isEmpty()) {
            getAvailableServices(group.getCatID(), String.valueOf(groupPosition));
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {

        AvailableService service = mAdapter.getChild(groupPosition, childPosition);

        // When getAllowDeactivate is false, the user gets a not-allowed toast instead of the
        // dialog.
        if (!service.getAllowDeactivate()) {
            Toast.makeText(getActivity(), getString(R.string.not_allowed), Toast.LENGTH_LONG)
                    .show();
        } else {
            AddRemoveItem item = new AddRemoveItem();
            item.setAction("activate");
            item.setServiceID(service.getServiceID());
            item.setServiceType(service.getServiceType());
            item.setServiceName(service.getServiceName());
            item.setSelectedMSISDN(mSelectedMSISDN);
            // The dialog shows this Arabic description as its text, because AddRemoveDialog uses
            // getDescription for any action other than "deactivate".
            item.setDescription(service.getServiceArabicDesc());

            AddRemoveDialog dialog = new AddRemoveDialog(getActivity(), item);
            dialog.show();
        }

        // Returning true tells the list that the click was handled.
        return true;
    }

    @Override
    public void reload() {
        // A refresh reloads the categories from scratch, which also discards any services already
        // loaded under them.
        getCategories();
    }
}
