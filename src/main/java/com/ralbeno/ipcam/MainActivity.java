/*
 * Lists camera entries kept in the application's shared list. Tapping a row opens PlayerActivity
 * with the row's index, name and url. The add button and the long-press menu (copy, update,
 * delete) change that list in place, then refresh the adapter and save the whole list through
 * MyApplication.
 */
package com.ralbeno.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbeno.ipcam.data.IPCam;

import java.util.List;

public class MainActivity extends Activity {
	/**
	 * The same List object MyApplication holds, so the no-argument saveIPCam() writes whatever is
	 * changed here.
	 */
	private List<IPCam> mIPCamData;
	private IPCamAdapter mAdapter;
	private MyApplication mApp;

	/**
	 * Caches a row's two TextViews so findViewById runs once per inflated row, not on every
	 * scroll.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView url;
	}

	public class IPCamAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public IPCamAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the size live, so every change to mIPCamData must be followed by
			// notifyDataSetChanged() or the ListView shows stale rows.
			return mIPCamData.size();
		}

		@Override
		public Object getItem(int position) {
			return mIPCamData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so ids shift after a delete.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means no recycled row is available, so a new row is inflated and
			// its holder stored as the tag. Otherwise the existing tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.main_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.ipcamName);
				holder.url = (TextView) convertView.findViewById(R.id.ipcamURL);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			IPCam ipcam = mIPCamData.get(position);
			holder.name.setText(ipcam.name);
			holder.url.setText(ipcam.url);

			return convertView;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mApp = (MyApplication) this.getApplication();
		// Reloads from storage and replaces the application's list. Any list reference taken
		// earlier is cleared, so this must run before the adapter is built.
		mIPCamData = mApp.loadIPCam();
		mAdapter = new IPCamAdapter(this);

		final ListView list = (ListView) findViewById(R.id.ipcamList);
		list.setAdapter(mAdapter);

		// Makes a long press on a row call onCreateContextMenu and then onContextItemSelected.
		registerForContextMenu(list);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MainActivity.this,
						PlayerActivity.class);
				Bundle bundle = new Bundle();
				IPCam ipcam = mIPCamData.get(position);
				// The index is passed as text, so position 3 arrives as "3" and the receiver must
				// parse it.
				bundle.putString("index", Integer.toString(position));
				bundle.putString("name", ipcam.name);
				bundle.putString("url", ipcam.url);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		ImageButton addBtn = (ImageButton) findViewById(R.id.addBtn);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				// A fresh dialog view is inflated on each click, so the fields start empty and no
				// earlier dialog's text carries over.
				final View textEntryView = LayoutInflater.from(
						MainActivity.this).inflate(R.layout.dialog, null);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("添加IPCam");
				builder.setView(textEntryView);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								EditText nameEdit = (EditText) textEntryView
										.findViewById(R.id.name);
								EditText urlEdit = (EditText) textEntryView
										.findViewById(R.id.url);
								IPCam ipcam = new IPCam();
								ipcam.name = nameEdit.getText().toString();
								ipcam.url = urlEdit.getText().toString();
								// Appends, redraws, then persists. Saving writes the whole shared
								// list, not just the new entry.
								mIPCamData.add(ipcam);
								mAdapter.notifyDataSetChanged();
								mApp.saveIPCam();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.create().show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);

		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = false;
		// The menu only comes from the registered ListView, so the info carries the pressed row's
		// position.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.copy:
			IPCam ipcam = mIPCamData.get(menuInfo.position);
			ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(ipcam.url);
			ret = true;
			break;
		case R.id.update:
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			final View textEntryView = LayoutInflater.from(
					MainActivity.this).inflate(R.layout.dialog, null);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("更新IPCam");
			builder.setView(textEntryView);

			// The selected object is edited in place, so it keeps its position in the list.
			final IPCam ipcam1 = mIPCamData.get(menuInfo.position);
			EditText nameEdit1 = (EditText) textEntryView
					.findViewById(R.id.name);
			// Prefills both fields with the current values before the dialog is shown.
			nameEdit1.setText(ipcam1.name);
			EditText urlEdit1 = (EditText) textEntryView
					.findViewById(R.id.url);
			urlEdit1.setText(ipcam1.url);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EditText nameEdit = (EditText) textEntryView
									.findViewById(R.id.name);
							EditText urlEdit = (EditText) textEntryView
									.findViewById(R.id.url);
							// The captured object is overwritten rather than replaced in the list,
							// so the redraw shows the new text at the same row.
							ipcam1.name = nameEdit.getText().toString();
							ipcam1.url = urlEdit.getText().toString();
							mAdapter.notifyDataSetChanged();
							mApp.saveIPCam();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			builder.create().show();
			ret = true;
			break;
		case R.id.delete:
			// Later rows shift up. Deleting position 1 from [A, B, C] leaves [A, C], and C becomes
			// position 1.
			mIPCamData.remove(menuInfo.position);
			mAdapter.notifyDataSetChanged();
			mApp.saveIPCam();
			ret = true;
			break;
		default:
			// Unhandled items fall through to the framework's default handling.
			ret = super.onContextItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// Inflates the list menu only for the camera list, so other views get no extra items.
		if (view.getId() == R.id.ipcamList) {
			getMenuInflater().inflate(R.menu.menu_list, menu);
		}
	}
}
