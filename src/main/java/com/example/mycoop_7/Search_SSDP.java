/*
 * Lists UPnP devices found on the local network whose model name is "tech", and returns the chosen
 * device's IP address to the calling activity. onCreate binds a RecyclerView to the shared
 * myDataSet list through MyAdapter, then starts discovery. Each matching device is appended as
 * text of the form "Name <friendly name> IP:<address>". Tapping a row parses the address back out
 * of that text, returns it in the "ip" extra with RESULT_OK, and finishes the activity.
 */
package com.example.mycoop_7;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com._8rine.upnpdiscovery.UPnPDevice;
import com._8rine.upnpdiscovery.UPnPDiscovery;

import java.util.ArrayList;
import java.util.HashSet;

public class Search_SSDP extends AppCompatActivity {

    /**
     * Shared by the discovery listener and the adapter, which holds this same list, so adding an
     * entry here and calling notifyDataSetChanged is what makes a new row appear.
     */
    private final ArrayList<String> myDataSet = new ArrayList<String>();
    private Context mContext;
    private RecyclerView.Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_ssdp);
        // Kept so that the anonymous discovery listener has a Context for its toasts.
        mContext = this;
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter exists before discovery starts, so OnFoundNewDevice can always call
        // notifyDataSetChanged on it.
        mAdapter = new MyAdapter(myDataSet);
        mRecyclerView.setAdapter(mAdapter);

        // Перебор всех доступных в сети устройств UPnP
        UPnPDiscovery.discoveryDevices(this, new UPnPDiscovery.OnDiscoveryListener() {
            @Override
            public void OnStart() {
                Toast.makeText(mContext, "Начало поиска устройств в сети", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnFoundNewDevice(UPnPDevice device) {
                // Обработчик нового устройства
                Log.d("App", device.getHostAddress());
                // Only devices reporting the model name "tech" are listed; any other device is
                // logged but not added.
                if(device.getModelName().equals("tech")) {

                    // The " IP:" marker in this text is what the row click handler searches for to
                    // recover the address.
                    myDataSet.add("Name " + device.getFriendlyName() + " IP:" + device.getHostAddress());
                }

                // Runs for every device found, whether it matched or not, and redraws the whole
                // list.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnFinish(HashSet<UPnPDevice> devices) {
                Toast.makeText(mContext, "Поиск устройств закончен", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnError(Exception e) {
                Toast.makeText(mContext, "Ошибка: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }


    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private final ArrayList<String> mDataset;

        MyAdapter(ArrayList<String> myDataset) {
            mDataset = myDataset;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_row_item, parent, false);
            return new ViewHolder(v);
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each row shows the stored "Name ... IP:..." text unchanged.
            holder.name_device.setText(mDataset.get(position));

        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView name_device;

            ViewHolder(View view) {
                super(view);

                name_device = view.findViewById(R.id.name_device);

                // Установка слушателя нажатий в списке выбора устройства
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The row's current adapter position, used as an index into the same list
                        // the rows were built from.
                        int positionIndex = getAdapterPosition();
                        String ip = mDataset.get(positionIndex);
                        // Keeps the text after the first "IP:", so "Name Coop IP:<address>" gives
                        // "<address>". A friendly name that itself contains "IP:" would move the
                        // cut to that earlier occurrence.
                        ip = ip.substring(ip.indexOf("IP:") + 3, ip.length());
                        Toast.makeText(mContext, "Выбрано устройство с IP адресом: " + ip, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("ip", ip);
                        // The caller receives the parsed address under the "ip" key.
                        setResult(RESULT_OK, intent);
                        // Empties the list shared with the activity just before it finishes.
                        mDataset.clear();
                        finish();
                    }
                });
            }
        }
    }
}
