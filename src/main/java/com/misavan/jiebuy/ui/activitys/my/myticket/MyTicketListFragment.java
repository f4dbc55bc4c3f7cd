/*
 * Shows a paged list of the user's tickets and lets the user show a ticket's code as a QR image,
 * use a ticket, or give a ticket by picking and uploading a photo. Control runs through two
 * handlers. mainHandler2 drives the photo pick, the upload (message 10) and, once the upload reply
 * arrives (2000005), the give request. cancelHandler takes the use-ticket reply. selectedTicketId
 * is set on each QR or face click and read later by the dialog buttons and the give request, so
 * those steps only make sense after a click. progressDialog is created when a request starts and
 * closed by updateFooterAndScroll when a reply arrives.
 */
package com.misavan.jiebuy.ui.activitys.my.myticket;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.MyTicketInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.dialog.FaceDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.photo.PhotoPickFragment;
import com.misavan.jiebuy.ui.activitys.qrcode.QrCodeEncoder;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.FileNameUtil;
import com.misavan.jiebuy.util.Md5Utils;
import com.misavan.slowjournalism.R;

public class MyTicketListFragment extends PhotoPickFragment<MyTicketInfo> {

	private LoadingDialog progressDialog;
	private DataManager userManager = new DataManager(getFragmentActivity());
	/**
	 * 票服务
	 */
	private UserBusiness ticketService = new UserBusiness();
	private FaceDialog qrCodeDialog;
	/**
	 * Set in init to the cache directory with a trailing slash and a fixed file name. showQrCode
	 * joins the two directly, so the directory must keep its slash, and each encode overwrites the
	 * same file.
	 */
	private String qrCodeDirectory = "";
	private String qrCodeFileName = "";
	/**
	 * Id of the ticket last clicked in the list. useTicket and giveTicket read it later instead of
	 * taking the ticket itself.
	 */
	private long selectedTicketId;
	private int queryType;

	private Handler mainHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both -1 and 0 end a request: they close the loading dialog and show the reply text.
			// They differ only in the context used for the toast.
			case -1:
				updateFooterAndScroll();
				CommonUtils.showToastIfNotEmpty(getFragmentActivity(), String.valueOf(msg.obj));
				break;
			case 0:
				updateFooterAndScroll();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			// Message 2 starts a photo pick. The temp file name is the MD5 of the current time in
			// milliseconds, built by FileNameUtil together with the user id, with .jpg appended,
			// so each pick gets a fresh name.
			case 2:
				String userId = String.valueOf(userManager.getCurrentUser().getId());
				String currTime = System.currentTimeMillis() + "";
				String path = Md5Utils.md5(currTime);
				StringBuilder photo = FileNameUtil.buildFileName(path, getFragmentActivity(), userId);
				photo.append(".jpg");
				// 设置临时图像文件的存放路径
				setImagePath(photo.toString());
				setContext(getActivity());
				showPickDialog();
				break;
			// Message 10 comes from onPhotoSelected with the chosen path in obj. The upload is
			// sent with this handler, so its reply comes back here, and the rule string passed
			// with it gives a height and width of 500.
			case 10:
				// 上传选中的图片
				dismissPickDialog();
				progressDialog = new LoadingDialog(getFragmentActivity());
				String path2 = String.valueOf(msg.obj);
				String rule = "[{height:500,width:500}]";
				ticketService.uploadFile(mainHandler2, getFragmentActivity(), userManager.getCurrentUser().getId(),
						path2, rule);
				break;
			// Closes the loading dialog, shows the reply and posts 1000001 to messageHandler, the
			// same message buildConvertData posts.
			case 2000001:
				updateFooterAndScroll();
				CommonUtils.showToastIfNotEmpty(getFragmentActivity(), String.valueOf(msg.obj));
				messageHandler.sendEmptyMessage(1000001);
				break;
			// The uploaded file's id arrives in the data bundle under fileId. It is sent to
			// giveTicket with selectedTicketId, and that reply also returns to this handler.
			case 2000005:
				Bundle data = msg.getData();
				long tempId = data.getLong("fileId");
				ticketService.giveTicket(mainHandler2, getFragmentActivity(), selectedTicketId, tempId);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Receives the reply of useTicket, which the dialog's cancel button starts. Only the 0 reply
	 * posts 1000001 to messageHandler.
	 */
	private Handler cancelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				updateFooterAndScroll();
				CommonUtils.showToastIfNotEmpty(getFragmentActivity(), String.valueOf(msg.obj));
				break;
			case 0:
				updateFooterAndScroll();
				CommonUtils.showToastIfNotEmpty(getFragmentActivity(), "");
				messageHandler.sendEmptyMessage(1000001);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The dialog shows the ticket's avatar image. Cancel is always wired to buttonClickListener,
	 * while submit is wired only if the ticket's end time is still after now and is hidden
	 * otherwise.
	 */
	private void showActions(MyTicketInfo ticket) {
		qrCodeDialog = new FaceDialog(getFragmentActivity());
		qrCodeDialog.showFace(ticket.getAvaterId());
		qrCodeDialog.setButton(R.id.cancel_butt, "", buttonClickListener, 0);
		if (ticket.getEndTime() > System.currentTimeMillis()) {
			qrCodeDialog.setButton(R.id.submit_butt, "", buttonClickListener, 0);
		} else {
			qrCodeDialog.hideButton(R.id.submit_butt);
		}
	}

	/**
	 * Stores queryType in the arguments bundle, and init reads it back from there.
	 */
	public static MyTicketListFragment newInstance(int queryType) {
		MyTicketListFragment fragment = new MyTicketListFragment();

		Bundle args = new Bundle();
		args.putInt("queryType", queryType);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Cancel closes the dialog and calls useTicket for selectedTicketId. Submit closes it and
	 * posts 2 to start the photo pick.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_butt:
				if (qrCodeDialog != null) {
					qrCodeDialog.dismiss();
				}
				ticketService.useTicket(cancelHandler, getFragmentActivity(), selectedTicketId);
				progressDialog = new LoadingDialog(getFragmentActivity());
				break;
			case R.id.submit_butt:
				if (qrCodeDialog != null) {
					qrCodeDialog.dismiss();
				}
				mainHandler2.sendEmptyMessage(2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Encodes the ticket code into a 500 by 500 image file on a background thread. On success it
	 * decodes that file on the UI thread into the dialog's image. The code number is set at once,
	 * before the image is ready.
	 */
	private void showQrCode(final MyTicketInfo ticket) {

		qrCodeDialog = new FaceDialog(getFragmentActivity());
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean isSuccess = QrCodeEncoder.encode(CommonUtils.toSafeString(ticket.getTheCode()), 500, 500, null,
						qrCodeDirectory, qrCodeFileName);
				if (isSuccess) {
					getFragmentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							qrCodeDialog.getFaceImage().setImageBitmap(
									BitmapFactory.decodeFile(qrCodeDirectory + qrCodeFileName));
						}
					});
				}
			}
		}).start();
		qrCodeDialog.showQrNumber(ticket.getTheCode());
	}

	/**
	 * Closes and clears the loading dialog if one is open. The null check makes a second call do
	 * nothing.
	 */
	private void updateFooterAndScroll() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected BaseItemAdapter<MyTicketInfo> createAdapter() {
		// Both callbacks record the ticket id first, because the dialog and handler steps that
		// follow read selectedTicketId.
		TicketListAdapter.TicketButtonListener l = new TicketListAdapter.TicketButtonListener() {
			@Override
			public void onQrClick(View v, TicketListAdapter.TicketViewHolder holder, MyTicketInfo ticket) {
				selectedTicketId = ticket.getId();
				showQrCode(ticket);
			}

			@Override
			public void onFaceClick(View v, TicketListAdapter.TicketViewHolder holder, MyTicketInfo ticket) {
				selectedTicketId = ticket.getId();

				// States 1 and 4 go straight to the photo pick while the end time is after now,
				// and show a toast otherwise. States 2 and 3 open the action dialog. Any other
				// state does nothing.
				switch (ticket.getRegistState()) {
				case 1:
					if (ticket.getEndTime() > System.currentTimeMillis()) {
						mainHandler2.sendEmptyMessage(2);
					} else {
						CommonUtils.showToastIfNotEmpty(getFragmentActivity(), "");
					}
					break;
				case 2:
					showActions(ticket);
					break;
				case 3:
					showActions(ticket);
					break;
				case 4:
					if (ticket.getEndTime() > System.currentTimeMillis()) {
						mainHandler2.sendEmptyMessage(2);
					} else {
						CommonUtils.showToastIfNotEmpty(getFragmentActivity(), "");
					}
					break;
				default:
					break;
				}
			}
		};

		return new TicketListAdapter(getFragmentActivity(), l);
	}

	@Override
	protected void onListItemClick(Object item) {
		MyTicketInfo ticket = (MyTicketInfo) item;
		Intent intent = new Intent();
		intent.putExtra("myTicketInfo", ticket);
		ActivityNavigator.startActivityWithIntent(getFragmentActivity(), MyTicketDetailsActivity.class, intent);
	}

	@Override
	protected void loadData() {
		// The start index minus one is sent as the offset, so a start index of 1 is sent as 0.
		ticketService.fetchTickets(messageHandler, getFragmentActivity(), queryType, getStartIndex() - 1, getPageSize());
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		messageHandler.sendEmptyMessage(1000001);
	}

	@Override
	public void onPhotoSelected(String imagePath) {
		Message message = new Message();
		message.obj = imagePath;
		message.what = 10;
		mainHandler2.sendMessage(message);
	}

	@Override
	protected void init() {
		super.init();
		// an empty path cannot be written
		qrCodeDirectory = getFragmentActivity().getCacheDir() + "/";
		qrCodeFileName = "ticket_qrcode.jpg";
		// queryType is read only when arguments exist, so a fragment made without newInstance
		// queries with 0.
		if (getArguments() != null) {
			queryType = getArguments().getInt("queryType");
		}
	}

	@Override
	public int onMyCreateView() {
		return R.layout.base_list_lay;
	}

	@Override
	public void onDestroy() {
		// Drops the queued messages of both handlers so that no pending reply is handled after the
		// fragment is destroyed.
		mainHandler2.removeCallbacksAndMessages(null);
		cancelHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
