/*
 * Shows the active services of one subscriber number and lets the user start deactivating one.
 * newInstance puts the number in the fragment arguments, and onCreateView reads it, attaches a
 * LoadingView to the activity and calls getActiveServices. That method runs an asynchronous task
 * and fills the list on success. While attached, the fragment registers with its ServicesActivity
 * as a refresh listener, so reload fetches the list again.
 */
package com.selnenia.jawwal.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selnenia.jawwal.R;
import com.selnenia.jawwal.ServicesActivity;
import com.selnenia.jawwal.adapter.ActiveServicesAdapter;
import com.selnenia.jawwal.dialog.AddRemoveDialog;
import com.selnenia.jawwal.server.objects.ActiveService;
import com.selnenia.jawwal.server.objects.ActiveServices;
import com.selnenia.jawwal.server.objects.AddRemoveItem;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.selnenia.jawwal.threading.tasks.GetActiveServicesTask;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

import java.util.ArrayList;

public class ActiveServicesFragment extends Fragment implements ServicesActivity.IRefreshListener {

    private String mSelectedMSISDN;

    private ListView mList;
    private LoadingView mLoadingView;

    /**
     * The number is kept in the arguments Bundle rather than a field, so the framework restores it
     * when it recreates the fragment.
     */
    public static ActiveServicesFragment newInstance(String selectedMSISDN) {
        ActiveServicesFragment frag = new ActiveServicesFragment();
        Bundle args = new Bundle();
        args.putString("SelectedMSISDN", selectedMSISDN);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast below requires the host to be a ServicesActivity; any other host throws
        // ClassCastException. This registration is paired with the removal in onDetach.
        super.onAttach(activity);
        ((ServicesActivity) getActivity()).addObserver(this);
    }

    @Override
    public void onDetach() {
        // This undoes the onAttach registration, so the activity stops calling reload on a
        // fragment that has left it.
        super.onDetach();
        ((ServicesActivity) getActivity()).removeObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active_services, container, false);

        // The number is read before getActiveServices, which sends it with the request.
        mSelectedMSISDN = getArguments().getString("SelectedMSISDN");

        mList = (ListView) view.findViewById(R.id.active_services_listview);

        // The loading view belongs to the activity, not to this fragment's layout, and stays
        // hidden until a request starts.
        mLoadingView = LoadingView.attachToActivity(getActivity());
        mLoadingView.hide();

        getActiveServices();

        return view;
    }

    private void getActiveServices() {
        // Each call shows the loading view and installs the idle listener again, so pressing the
        // idle button repeats this same request.
        mLoadingView.show();

        mLoadingView.setOverlayMode(false);
        mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
            @Override
            public void OnIdleButtonClick(LoadingView view) {
                super.OnIdleButtonClick(view);
                getActiveServices();
            }
        });

        GetActiveServicesTask getActiveServicesTask = new GetActiveServicesTask(getActivity());
        getActiveServicesTask.setTaskCallback(new BaseTask.BaseTaskCallback<Response<ActiveServices>>() {
            @Override
            public void onPostExecute(Response<ActiveServices> result) {

                // Status 1 hides loading and fills the list. Status 4 stops loading, hides the
                // idle text and turns on overlay mode, leaving the idle button to retry. Status 8
                // hides loading and shows the server message in a toast.
                switch (result.status) {
                    case 1:
                        mLoadingView.hide();
                        setupList(result.data.getServices());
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
        getActiveServicesTask.executeAsync(mSelectedMSISDN);
    }

    protected void setupList(ArrayList<ActiveService> services) {
        // Each load builds a new adapter, so a reload replaces the whole list.
        ActiveServicesAdapter adapter = new ActiveServicesAdapter(getActivity(), services);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter returning ActiveService objects from
                // getItemAtPosition.
                ActiveService service = (ActiveService) parent.getItemAtPosition(position);

                if (!service.getAllowDeactivate()) {
                    Toast.makeText(getActivity(), getString(R.string.not_allowed), Toast.LENGTH_LONG)
                            .show();
                } else {
                    // The item carries what the dialog and its task need: the action, the service
                    // ID and type, the name used in the prompt, and the number.
                    AddRemoveItem item = new AddRemoveItem();
                    item.setAction("deactivate");
                    item.setServiceID(service.getServiceID());
                    item.setServiceType(service.getServiceType());
                    item.setServiceName(service.getServiceName());
                    item.setSelectedMSISDN(mSelectedMSISDN);

                    AddRemoveDialog dialog = new AddRemoveDialog(getActivity(), item);
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void reload() {
        getActiveServices();
    }
}
