/*
 * Shows a dialog listing the services passed in the "serviceList" JSON argument, wired to the
 * owning FragmentService, above a horizontal strip of service type names read from the appointment
 * settings. On Save, the services whose sync flag is false are collected and handed to
 * UpdateServiceTask. In the background, that task either pushes them to the server as one batch or
 * updates each one locally, depending on the network flag. It then reports the outcome in a dialog
 * and dismisses this one. The owner is held only through a weak reference, and starting the dialog
 * clears the owner's sync flag.
 */
package com.telrolio.app.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ServiceManagementTypeAdapter;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceType;
import com.telrolio.app.util.ConfigUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FragmentServiceType extends AbstractDialogFragment {
    /**
     * Gson needs this captured type token to build a List of Service from JSON, because a plain
     * List.class would lose the element type to erasure.
     */
    private final Type typeJsonList = new TypeToken<List<Service>>() {
    }.getType();
    /**
     * Held weakly so the dialog does not keep the owning fragment alive. It stays null until
     * setFragmentService is called, and every use checks for that.
     */
    private WeakReference<FragmentService> reference;

    public void setFragmentService(FragmentService fragmentService) {
        this.reference = new WeakReference<>(fragmentService);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets a fixed size of 1600 by 800 pixels each time the dialog starts.
        getDialog().getWindow().setLayout(1600, 800);
        if (reference != null && reference.get() != null) {
            // Clears the owner's sync flag whenever the dialog starts. This is skipped if no owner
            // was set or it has already been collected.
            reference.get().sync.set(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Centres the dialog window and shifts it 10 pixels down from the centre.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.y = 10;
        getDialog().getWindow().setAttributes(params);
        View view = inflater.inflate(R.layout.fragment_service_types, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Gson gson = new Gson();
        // The "serviceList" argument must hold a JSON array of Service objects, which Gson turns
        // into the list that both the list view and the Save filter work on.
        String strSeversJson = getArguments().getString("serviceList");
        List<Service> list = gson.fromJson(strSeversJson, typeJsonList);

        // Held in a final local so the anonymous RecyclerView adapter below can read it when
        // binding rows and counting items.
        final List<ServiceType> serviceTypeList = gson.fromJson(mDatabase.getGeneralSettingModel().
                getAppointmentSetting().getServiceTypeData(), new TypeToken<List<ServiceType>>() {
        }.getType());

        ListView lvService = (ListView) view.findViewById(R.id.lvService);
        ServiceManagementTypeAdapter adapter = new ServiceManagementTypeAdapter(getContext(), list);
        // The adapter only gets the owner when one was set, and reference.get() can still hand it
        // null if the owner has already been collected.
        if (reference != null) {
            adapter.setFragmentService(reference.get());
        }
        lvService.setAdapter(adapter);

        // The service types are laid out horizontally, one name per item.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new RecyclerView.Adapter<ServiceTypeViewHolder>() {

            @Override
            public ServiceTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_service_type, parent, false);
                return new ServiceTypeViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(ServiceTypeViewHolder holder, final int position) {
                // Each row shows only the name of the ServiceType at that position.
                ServiceType serviceType = serviceTypeList.get(position);
                holder.textName.setText(serviceType.getName());
            }

            @Override
            public int getItemCount() {
                return serviceTypeList.size();
            }
        });

        Button btn = (Button) view.findViewById(R.id.btnClose);
        setButtonEffect(btn, R.color.color_red);
        // Close dismisses the dialog without writing anything.
        btn.setOnClickListener(v -> dismiss());

        btn = (Button) view.findViewById(R.id.btnSave);
        setButtonEffect(btn, R.color.color_blue);
        // Save keeps only the services whose sync flag is false. For example, if three services
        // are shown and one has sync false, a one-item list is passed on. If none need syncing,
        // the dialog simply closes.
        btn.setOnClickListener(v -> {
            List<Service> listNeedSync = new ArrayList<>();
            for (Service item : list) {
                if (!item.getSync()) {
                    listNeedSync.add(item);
                }
            }

            if (listNeedSync.isEmpty()) {
                dismiss();
            } else {
                // The task receives the dialog through a weak reference, so a dismissed dialog is
                // not kept alive while the update runs.
                new UpdateServiceTask(FragmentServiceType.this).execute(listNeedSync);
            }
        });
    }

    /**
     * Caches the name TextView so each bind avoids calling findViewById.
     */
    private static class ServiceTypeViewHolder extends RecyclerView.ViewHolder {
        private final TextView textName;

        public ServiceTypeViewHolder(View itemView) {
            super(itemView);
            textName = (TextView) itemView.findViewById(R.id.textName);
        }
    }

    /**
     * Writes the changed services off the UI thread. It returns true on success, false on an
     * exception, and null when the dialog is gone or no longer usable.
     */
    static class UpdateServiceTask extends AsyncTask<List<Service>, Void, Boolean> {

        private WeakReference<FragmentServiceType> weakReference;

        UpdateServiceTask(FragmentServiceType fragmentServiceType) {
            this.weakReference = new WeakReference<>(fragmentServiceType);
        }

        @Override
        protected void onPreExecute() {
            FragmentServiceType fragmentServiceType = weakReference.get();
            // Shows the progress indicator only while the dialog is still alive and isSafe holds.
            if (fragmentServiceType != null && fragmentServiceType.isSafe()) {
                fragmentServiceType.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(List<Service>... params) {

            FragmentServiceType fragmentServiceType = weakReference.get();
            if (fragmentServiceType != null && fragmentServiceType.isSafe()) {
                try {
                    // When online, the whole batch goes through one push call. When offline, each
                    // service is updated locally one at a time.
                    if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                        fragmentServiceType.mDatabase.getServiceModel().pushServicesLocalToServer(params[0]);
                    } else {
                        for (Service item : params[0]) {
                            fragmentServiceType.mDatabase.getServiceModel().updateServiceToLocal(item);
                        }
                    }
                } catch (Exception e) {
                    // Any failure in either path is logged and reported as false.
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            // Returning null tells onPostExecute that there is nothing to update.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A null result means the background step was skipped, so no processing indicator is
            // hidden and no message is shown.
            if (result == null) {
                return;
            }

            FragmentServiceType fragmentServiceType = weakReference.get();
            if (fragmentServiceType != null && fragmentServiceType.isSafe()) {
                fragmentServiceType.hideProcessing();
                // Shows a success or failure message and then dismisses this dialog in both cases.
                if (result) {
                    fragmentServiceType.showDialog(fragmentServiceType.getString(R.string.information),
                            "The service types has been updated successfully.");
                } else {
                    fragmentServiceType.showDialog(fragmentServiceType.getString(R.string.information),
                            "The service types has been updated FAILED.");
                }
                fragmentServiceType.dismiss();
            }
        }
    }
}
