/*
 * Serializes SceneConfig entries into a JSON host-list backup and exchanges it with the cloud
 * through CloudApi, exposing each call as an RxJava Observable. The class is both the Gson
 * document (back_date, back_type, back_version, datas) and the operation entry: uploadBackup
 * copies SceneConfig fields into HostBackupData and sends the JSON, checkBackups lists stored
 * backup ids, and downloadBackup parses a backup's content back into SceneConfig objects. Each
 * Observable sends its request inside subscribe, so nothing is sent before subscription and every
 * subscriber triggers a new request. Failures and empty replies surface as a RuntimeException
 * carrying msg.
 */
package com.alnonix.lmiotappv4.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.api.CloudApi;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudBackup;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.util.DateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class HostBackup {
	@SerializedName("back_date")
	private String date = DateUtils.getDateTime();
	@SerializedName("back_type")
	private String type;
	@SerializedName("back_version")
	private String version;
	
	/**
	 * Null until setData or a parsed datas key fills it.
	 */
	@SerializedName("datas")
	private List<HostBackupData> data;

	public HostBackup() {
	}


	public String getDate() {
		return date;
	}

	public List<HostBackupData> getData() {
		return data;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setData(List<HostBackupData> data) {
		this.data = data;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	
	public static class HostBackupData {
		@SerializedName("host_id")
		private String id;
		@SerializedName("host_name")
		private String name;
		@SerializedName("user_type_code")
		private String userTypeCode;
		@SerializedName("host_use")
		private String accountCount;
		@SerializedName("ip_addr")
		private String hostIp;
		
		public HostBackupData() {
			
		}

		public String getAccountCount() {
			return accountCount;
		}

		public String getHostIp() {
			return hostIp;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getUserTypeCode() {
			return userTypeCode;
		}

		public void setAccountCount(String accountCount) {
			this.accountCount = accountCount;
		}

		public void setHostIp(String hostIp) {
			this.hostIp = hostIp;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setUserTypeCode(String userTypeCode) {
			this.userTypeCode = userTypeCode;
		}
		
	}
	
	
	/* 内部使用 */
	private final String mBackupType = "host_list";
	
	/**
	 * 检查所有备份
	 * @param api 云端 API（操作入口）
	 * @return 返回检测到的备份列表
	 */
	public Observable<List<String>> checkBackups(final CloudApi api) {
		return Observable.create(new ObservableOnSubscribe<List<String>>() {
			@Override
			public void subscribe(final ObservableEmitter<List<String>> emitter) {
				// Overriding onFailure replaces ErrorToastCallback's handling, so failures here
				// show no toast and post no session-expired event.
				api.checkBackup(mBackupType, new ErrorToastCallback<CloudBackup.CheckRecv>() {
					@Override
					public void onFailure(int status, String msg) {
						emitter.onError(new RuntimeException(msg));
						// onError already terminates RxJava's create emitter, so this onComplete
						// has no effect.
						emitter.onComplete();
					}

					@Override
					public void onSuccess(CloudBackup.CheckRecv data, int status, String msg) {
						// A null reply or null list goes through onFailure and becomes a
						// RuntimeException with the server msg; an empty list instead emits an
						// empty result.
						if (data == null || data.getBackupList() == null) {
							onFailure(status, msg);
							return ;
						}
						List<String> result = new ArrayList<>();
						List<CloudBackup.CheckRecv.BackupItem> list = data.getBackupList();
						// Only getBackupId of each item is collected, in list order.
						for (CloudBackup.CheckRecv.BackupItem each : list) {
							result.add(each.getBackupId());
						}
						emitter.onNext(result);
						emitter.onComplete();
					}
				});
			}
		});
	}
	
	/**
	 * 下载云端主机备份列表
	 * @param api 云端 API（远程操作入口）
	 * @param backupId 备份 ID
	 * @return 返回备份转换后的数据层实体列表
	 */
	public Observable<List<SceneConfig>> downloadBackup(final CloudApi api, final String backupId) {
		return Observable.create(new ObservableOnSubscribe<List<SceneConfig>>() {
			@Override
			public void subscribe(final ObservableEmitter<List<SceneConfig>> emitter) {
				api.downloadBackup(backupId, new ErrorToastCallback<CloudBackup.DownloadRecv>() {
					@Override
					public void onFailure(int status, String msg) {
						emitter.onError(new RuntimeException(msg));
						emitter.onComplete();
					}

					@Override
					public void onSuccess(CloudBackup.DownloadRecv data, int status, String msg) {
						// Empty content counts as failure before any parsing is tried.
						if (data == null || TextUtils.isEmpty(data.getContent())) {
							onFailure(status, msg);
							return ;
						}
						String json = data.getContent();
						// The content is itself a HostBackup JSON document, parsed with the shared
						// GsonUtil instance; a null result fails the call.
						HostBackup backup = GsonUtil.getGson().fromJson(json, HostBackup.class);
						if (backup == null) {
							onFailure(status, msg);
							return ;
						}
						List<HostBackupData> list = backup.getData();
						List<SceneConfig> result = new ArrayList<>();
						// Maps id to name, name to scheme, userTypeCode to icon and accountCount
						// to prefix, matching uploadBackup's mapping for those four fields.
						for (HostBackupData each : list) {
							SceneConfig sceneConfig = new SceneConfig();
							sceneConfig.setName(each.getId());
							sceneConfig.setScheme(each.getName());
							sceneConfig.setIcon(each.getUserTypeCode());
							sceneConfig.setPrefix(each.getAccountCount());
							result.add(sceneConfig);
						}
						emitter.onNext(result);
						emitter.onComplete();
					}
				});
			}
		});
	}

	/**
	 * 上传备份
	 * @param api 云端 API（远程操作入口）
	 * @return 返回上传成功的备份ID
	 */
	public Observable<String> uploadBackup(final CloudApi api, final List<SceneConfig> hosts) {
		return Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(final ObservableEmitter<String> emitter) {
				HostBackup backup = new HostBackup();
				// Stamps a fresh date over the one set at construction, plus the fixed type
				// host_list and version 10.
				backup.setDate(DateUtils.getDateTime());
				backup.setType(mBackupType);
				backup.setVersion("10");
				List<HostBackupData> datas = new ArrayList<>();
				// Each SceneConfig becomes one HostBackupData, so two hosts give a datas array of
				// two entries; owner is written to ip_addr.
				for (SceneConfig each : hosts) {
					HostBackupData ito = new HostBackupData();
					ito.setId(each.getName());
					ito.setName(each.getScheme());
					ito.setUserTypeCode(each.getIcon());
					ito.setAccountCount(each.getPrefix());
					ito.setHostIp(each.getOwner());
					datas.add(ito);
				}
				backup.setData(datas);
				// The scene name is host_list, an underscore and the current epoch milliseconds,
				// so uploads get distinct names unless they fall in the same millisecond.
				String scene = mBackupType+"_"+System.currentTimeMillis();
				api.uploadBackup(mBackupType, scene, GsonUtil.getGson().toJson(backup), new ErrorToastCallback<CloudBackup.UploadRecv>() {
					@Override
					public void onFailure(int status, String msg) {
						emitter.onError(new RuntimeException(msg));
						emitter.onComplete();
					}

					@Override
					public void onSuccess(CloudBackup.UploadRecv data, int status, String msg) {
						// A success reply without a backup id is treated as failure; otherwise
						// that id is the single emitted value.
						if (data == null || TextUtils.isEmpty(data.getBackupId())) {
							onFailure(status, msg);
							return ;
						}
						emitter.onNext(data.getBackupId());
						emitter.onComplete();
					}
				});
			}
		});
	}
}
