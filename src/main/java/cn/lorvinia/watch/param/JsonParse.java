/*
 * Converts JSON strings from server responses and push payloads into the app's model objects,
 * maps, numbers and strings. Most response methods first call getResult and read "data" only when
 * "result" equals 1, so a failed or unparsable reply gives a default instead: an empty list, null,
 * a fallback number or a fixed message. Parse errors are caught as JSONException and printed, so
 * callers must check for the default rather than catch anything. The two voice-message methods
 * also use the stored account and device, the database helper and the shared download-state map to
 * drop messages for other devices or ones already handled. Every method is static, and the class
 * keeps no state of its own.
 */
package cn.lorvinia.watch.param;

import android.content.Context;

import cn.lorvinia.watch.common.CommonUtils;
import cn.lorvinia.watch.db.DBModel;
import cn.lorvinia.watch.model.AdvModel;
import cn.lorvinia.watch.model.BabyLocationModel;
import cn.lorvinia.watch.model.CheckDeviceModel;
import cn.lorvinia.watch.model.CourseModel;
import cn.lorvinia.watch.model.EmapCallContactModel;
import cn.lorvinia.watch.model.FamilyModel;
import cn.lorvinia.watch.model.FriendsModel;
import cn.lorvinia.watch.model.LoveHistoryModel;
import cn.lorvinia.watch.model.MessageBoxModel;
import cn.lorvinia.watch.model.MessageDetailModel;
import cn.lorvinia.watch.model.ProtectionManualModel;
import cn.lorvinia.watch.model.SercureAreaItemModel;
import cn.lorvinia.watch.model.SettingProfileModel;
import cn.lorvinia.watch.model.TaskStateModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json数据
 * 
 */
public class JsonParse {

	/**
	 * 根据json获取result
	 * 
	 * @param data
	 * @return
	 */
	public static int getResult(String data) {
		// Stays 0 when the text is not JSON or has no integer "result", so a broken reply reads
		// the same as a failed one. Every "== 1" check below relies on this.
		int res = 0;
		try {
			res = new JSONObject(data).getInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 获取返回的data信息，失败时为"请求失败"
	 * 
	 * @param data
	 * @return
	 */
	public static String getDataMessage(String data) {
		// Unlike most methods here, this does not look at "result"; it returns whatever "data"
		// holds as a string, or the fixed failure text when that key is missing.
		String msg = "请求失败";
		try {
			msg = new JSONObject(data).getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	/**
	 * 保存登录信息
	 * 
	 * @param data
	 * @return
	 */
	public static JSONObject saveLoginInfo(String data){
		// Returns the raw "data" object, or null when it is absent or not an object; the caller
		// does the actual saving.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(data).getJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 获取电子围栏
	 * 
	 * @param data
	 * @return
	 */
	public static ArrayList<SercureAreaItemModel> getSecureArea(String data) {
		// The list is created before the result check, so callers get an empty list, never null,
		// when the request failed.
		ArrayList<SercureAreaItemModel> models = new ArrayList<SercureAreaItemModel>();
		if (getResult(data) == 1) {
			try {
				JSONArray array = new JSONObject(data).getJSONObject("data")
						.getJSONArray("datas");
				for (int i = 0; i < array.length(); i++) {
					// All nine fields are required strings under data.datas[i]; a missing key ends
					// the loop, and the items parsed so far are still returned.
					SercureAreaItemModel model = new SercureAreaItemModel(
							array.getJSONObject(i).getString("_id"));
					model.set_id(array.getJSONObject(i).getString("_id"));
					model.setOutTime(array.getJSONObject(i).getString("et"));
					model.setName(array.getJSONObject(i).getString("name"));
					model.setRadius(array.getJSONObject(i).getString("r"));
					model.setRepeat(array.getJSONObject(i).getString("repeat"));
					model.setScale(array.getJSONObject(i).getString("s"));
					model.setInTime(array.getJSONObject(i).getString("st"));
					model.setLat(array.getJSONObject(i).getString("x"));
					model.setLng(array.getJSONObject(i).getString("y"));
					models.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return models;
	}

	/**
	 * 获取任务状态
	 * 
	 * @param data
	 * @return
	 */
	public static TaskStateModel getTaskStateModel(String data) {
		TaskStateModel model = null;
		if (getResult(data) == 1) {
			try {
				// The model exists before "data" is read, so when result is 1 the method returns a
				// non-null model even if later fields fail to parse.
				model = new TaskStateModel();
				JSONObject object = new JSONObject(data).getJSONObject("data");

				// The id, sid, type and uid are optional: each has its own try block and falls
				// back to "0" or 0. Content and the four counters are required, and a failure
				// there leaves the remaining fields unset.
				try {
					model.set_id(object.getString("_id"));
				} catch (Exception e) {
					model.set_id("0");
				}

				try {
					model.setSid(object.getString("sid"));
				} catch (Exception e) {
					model.setSid("0");
				}

				model.setContent(object.getString("content"));
				model.setCurrt(object.getInt("currt"));
				model.setExchange(object.getInt("exchange"));
				model.setTarget(object.getInt("target"));
				model.setTotal(object.getInt("total"));

				try {
					model.setType(object.getInt("type"));
				} catch (Exception e) {
					model.setType(0);
				}

				try {
					model.setUid(object.getString("uid"));
				} catch (Exception e) {
					model.setUid("0");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return model;
	}

	/**
	 * 兑换成功
	 * 
	 * @param data
	 * @return
	 */
	public static String getTaskExchange(String data) {
		// Returns the server's "data" text on success; any failure, including a result other than
		// 1, gives the fixed failure message.
		if (getResult(data) == 1) {
			try {
				return new JSONObject(data).getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "兑换失败";
	}

	/**
	 * 发送爱心
	 * 
	 * @param data
	 * @return
	 */
	public static String loveSend(String data) {
		// Same pattern as getTaskExchange, with its own fixed failure message.
		if (getResult(data) == 1) {
			try {
				return new JSONObject(data).getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "发送失败";
	}

	/**
	 * 获取爱心历史数据
	 * 
	 * @param data
	 * @return
	 */
	public static ArrayList<LoveHistoryModel> getHistoryModelList(String data) {
		// Here "data" is itself the array, not an object holding "datas" as in the fence and
		// profile lists.
		ArrayList<LoveHistoryModel> models = new ArrayList<LoveHistoryModel>();
		if (getResult(data) == 1) {
			try {
				JSONArray array = new JSONObject(data).getJSONArray("data");

				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					LoveHistoryModel model = new LoveHistoryModel();
					model.set_id(object.getString("_id"));
					// The delay arrives as a string and is converted with parseInt; a non-numeric
					// value throws NumberFormatException, which the JSONException handler does not
					// catch.
					model.setDelay(Integer.parseInt(object.getString("delay")));
					model.setSend_time(object.getString("send_time"));
					model.setSid(object.getString("sid"));
					model.setT_time(object.getString("t_time"));
					model.setText(object.getString("text"));
					model.setUid(object.getString("uid"));
					models.add(model);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return models;
	}

	/**
	 * 获取运动历史数据
	 * 
	 * @param data
	 * @return
	 */
	public static ArrayList<Integer> getStepHistory(String data, int delayTime) {
		// Each array element is an object keyed by a zero-padded date string, and only the key for
		// the day worked out for that index is read.
		ArrayList<Integer> imodels = new ArrayList<Integer>();
		if (getResult(data) == 1) {
			try {
				JSONArray array = new JSONObject(data).getJSONArray("data");

				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Calendar calendar = Calendar.getInstance();
					// Element i is taken to hold the day delayTime - i days from today: with
					// delayTime 0, index 0 is today and index 1 is yesterday, so the array runs
					// newest first.
					calendar.add(Calendar.DATE, delayTime - i);
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH) + 1;
					int day = calendar.get(Calendar.DATE);

					StringBuilder fileNameBuilder = new StringBuilder();
					// Builds the key as year-MM-dd; month 3 and day 7 add "-03-07", and months or
					// days of 10 or more are added unpadded.
					fileNameBuilder.append(year + "-");
					if (month < 10) {
						fileNameBuilder.append("0" + month + "-");
					} else {
						fileNameBuilder.append("" + month + "-");
					}
					if (day < 10) {
						fileNameBuilder.append("0" + day);
					} else {
						fileNameBuilder.append("" + day);
					}

					// If an element lacks the exact key for its computed day, getInt throws and
					// the list stays in newest-first order with only the earlier days.
					imodels.add(object.getInt(fileNameBuilder.toString()));
				}

				// Reversal puts the oldest day first, which holds only when the whole loop
				// finished.
				Collections.reverse(imodels);// 反转数组
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return imodels;
	}

	/**
	 * Returns the new "face" value from data, or an empty string when the result is not 1 or the
	 * key is missing.
	 */
	public static String updateAvatar(String data) {
		if (getResult(data) == 1) {
			try {
				return  new JSONObject(data).getJSONObject("data").getString("face");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * 获取个人信息
	 * 
	 * @param data
	 * @return
	 */
	public static SettingProfileModel getSettingProfileModel(String data) {
		// Any required field that fails (_id, sid, uid, nick, face, cdate) makes the whole method
		// return null, not a partial model.
		if (getResult(data) == 1) {
			try {
				SettingProfileModel model;
				JSONObject object = new JSONObject(data).getJSONObject("data");
				model = new SettingProfileModel();
				model.set_id(object.getString("_id"));
				model.setSid(object.getString("sid"));
				model.setUid(object.getString("uid"));
				model.setNick(object.getString("nick"));
				// The face path from the server is prefixed with Base.SERVER_URL and
				// File.separator to form a full address; the family list below stores face
				// unprefixed.
				model.setFace(Base.SERVER_URL + File.separator
						+ object.getString("face"));
				// Birthday, gender, height and weight are optional and are silently left at the
				// model's defaults when missing or of the wrong type.
				try {
					model.setBirthday(object.getString("birthday"));
				} catch (Exception e) {
				}

				try {
					model.setGender(object.getString("gender"));
				} catch (Exception e) {
				}

				try {
					model.setHeight(object.getInt("height"));
				} catch (Exception e) {
				}

				try {
					model.setWeight(object.getInt("weight"));
				} catch (Exception e) {
				}

				model.setCdate(object.getString("cdate"));
				return model;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 得到关联的用户信息
	 * 
	 * @param data
	 * @return
	 */
	public static ArrayList<SettingProfileModel> getBabyCenters(String data) {
		// Same field rules as getSettingProfileModel, but for each entry of data.datas; a failed
		// required field stops the loop and returns the entries parsed so far.
		ArrayList<SettingProfileModel> models = new ArrayList<SettingProfileModel>();
		if (getResult(data) == 1) {
			try {
				JSONArray array = new JSONObject(data).getJSONObject("data")
						.getJSONArray("datas");
				for (int i = 0; i < array.length(); i++) {
					SettingProfileModel model;
					model = new SettingProfileModel();
					model.set_id(array.getJSONObject(i).getString("_id"));
					model.setSid(array.getJSONObject(i).getString("sid"));
					model.setUid(array.getJSONObject(i).getString("uid"));
					model.setNick(array.getJSONObject(i).getString("nick"));
					model.setFace(Base.SERVER_URL + File.separator
							+ array.getJSONObject(i).getString("face"));

					try {
						model.setBirthday(array.getJSONObject(i).getString(
								"birthday"));
					} catch (Exception e) {
					}

					try {
						model.setGender(array.getJSONObject(i).getString(
								"gender"));
					} catch (Exception e) {
					}

					model.setCdate(array.getJSONObject(i).getString("cdate"));

					try {
						model.setHeight(array.getJSONObject(i).getInt("height"));
					} catch (Exception e) {
					}

					try {
						model.setWeight(array.getJSONObject(i).getInt("weight"));
					} catch (Exception e) {
					}
					models.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return models;
	}

	/**
	 * 用户亲情号
	 * 
	 * @param data
	 * @return
	 */
	public static ArrayList<FamilyModel> getFamilyModels(String data) {
		// Entries come straight from the "data" array; all five fields are required, and face is
		// kept exactly as the server sent it.
		ArrayList<FamilyModel> models = new ArrayList<FamilyModel>();
		if (getResult(data) == 1) {
			try {
				JSONArray array = new JSONObject(data).getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					FamilyModel model = new FamilyModel();
					model.setState(array.getJSONObject(i).getInt("state"));
					model.setMobile(array.getJSONObject(i).getString("mobile"));
					model.setCallname(array.getJSONObject(i)
							.getString("callname"));
					model.setUid(array.getJSONObject(i).getString("uid"));
					model.setFace(array.getJSONObject(i).getString("face"));
					models.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return models;
	}

	/**
	 * 获取设备坐标信息
	 * 
	 * @param data
	 * @return
	 */
	public static BabyLocationModel getBabyLocationModel(String data) {
		// Eight required string fields; any of them missing makes the method print the error and
		// return null.
		if (getResult(data) == 1) {
			try {
				JSONObject mobject = new JSONObject(data).getJSONObject("data");
				BabyLocationModel model = new BabyLocationModel();
				model.setGps(mobject.getString("gps"));
				model.setLat(mobject.getString("lat"));
				model.setLng(mobject.getString("lng"));
				model.setLoc_status(mobject.getString("loc_status"));
				model.setLoc_time(mobject.getString("loc_time"));
				model.setOnline(mobject.getString("online"));
				model.setSpeed(mobject.getString("speed"));
				model.setStatus(mobject.getString("status"));
				
				// The vtg value is normalised by parsing it as an int and back, so "07" becomes
				// "7"; a missing or non-numeric value becomes "-1".
				try {
					int vtg = Integer.parseInt(mobject.getString("vtg"));
					model.setVtg(vtg + "");
				} catch (Exception e) {
					model.setVtg("-1");
				}
				
				return model;
			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println("发生数据解析异常");
			}
		}
		return null;
	}

	/**
	 * 获取未接收语音消息
	 * 
	 * @param data
	 * @return
	 */
	public static ArrayList<MessageDetailModel> getUnReceiveVoice(
			Context context,  String data) {
		// Returns null, not an empty list, on a failed result or any parse error, so callers must
		// handle both null and empty.
		if (getResult(data) == 1) {
			try {
				ArrayList<MessageDetailModel> models = new ArrayList<MessageDetailModel>();
				JSONArray array = new JSONObject(data).getJSONArray("data");

				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					// The sid is whichever of fromUser and toUser checkIsPhoneFromPush does not
					// flag; if both are unflagged, toUser wins because it is assigned second, and
					// if both are flagged sid stays empty.
					String sid = "";
					if (!CommonUtils.checkIsPhoneFromPush(object
							.getString("fromUser"))) {
						sid = object.getString("fromUser");
					}
					if (!CommonUtils.checkIsPhoneFromPush(object
							.getString("toUser"))) {
						sid = object.getString("toUser");
					}

					// Both strings share the same prefix and account mobile, so this keeps a
					// message only when its sid equals the currently stored device's sid.
					if (!("wu_" + sid + "_"
							+ ParamsUtils.getAccount(context).getMobile())
							.equals("wu_"
									+ ParamsUtils.getDevice(context).getSid()
									+ "_"
									+ ParamsUtils.getAccount(context)
											.getMobile())) {
						continue;
					}

					// 判断该信息是否已经统计
					if (DBModel.getInstance(context).isAddedGroup(context, sid,
							object.getString("content"),
							ParamsUtils.getAccount(context).getMobile())) {
						// A message whose content the database already counts for this sid and
						// account is only recorded as not yet updated, then skipped.
						DBModel.getInstance(context).addUnUpdateMessages(
								object.getString("messageId"),
								ParamsUtils.getAccount(context).getMobile());
						continue;
					} else if (ParamsUtils.getMessageDownloadingMap()
							.containsKey(object.getString("messageId"))
							&& ParamsUtils
									.getMessageDownloadingMap()
									.get(object.getString("messageId")) == 1) {
						// A download-map state of 1 for this messageId is handled the same way as
						// an already counted message: recorded as not updated, then skipped.
						DBModel.getInstance(context).addUnUpdateMessages(
								object.getString("messageId"),
								ParamsUtils.getAccount(context).getMobile());
						continue;
					} else if (!(ParamsUtils.getMessageDownloadingMap()
							.containsKey(object.getString("messageId")) && ParamsUtils
							.getMessageDownloadingMap()
							.get(object.getString("messageId")) == -1)) {
						// Reached only when the map has no -1 for this id: a state of 0 skips the
						// message, while no entry or any other value falls through and builds the
						// model. A state of -1 also builds it.
						if (ParamsUtils.getMessageDownloadingMap().containsKey(
								object.getString("messageId"))
								&& ParamsUtils.getMessageDownloadingMap().get(
										object.getString("messageId")) == 0) {
							continue;
						}
					}

					// The model describes a voice message not yet downloaded: content is used as
					// the file name, state is "-11", read is 0, and msgTime is converted to a
					// timestamp by CommonUtils.
					MessageDetailModel model = new MessageDetailModel();
					model.setMessage_detail_duration(object
							.getString("voiceLength"));
					model.setMessage_detail_filename(object
							.getString("content"));
					model.setMessage_detail_sendid(object.getString("fromUser"));
					// The sid stored on the model uses the same fromUser/toUser rule as the sid
					// variable above, so it matches the value the filter checked.
					if (!CommonUtils.checkIsPhoneFromPush(object
							.getString("fromUser"))) {
						model.setMessage_detail_sid(object.getString("fromUser"));
					}
					if (!CommonUtils.checkIsPhoneFromPush(object
							.getString("toUser"))) {
						model.setMessage_detail_sid(object.getString("toUser"));
					}

					model.setMessage_detail_message("");
					model.setMessage_detail_state("-11");
					model.setMessage_detail_mtime(CommonUtils
							.getTimeStampWithSecond(object.getString("msgTime")));
					model.setMessage_detail_read(0);
					model.setMessage_detail_id(object.getString("messageId"));
					model.setMessage_detail_type(object
							.getInt("messageContentType"));

					models.add(model);
				}

				// The list is reversed from the server's order before it is returned.
				Collections.reverse(models);
				return models;
			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println("发生数据解析异常");
			}
		}
		return null;
	}
	
	
	/**
	 * 根据json获取推送类型
	 * 
	 * @param data
	 * @return
	 */
	public static int getPushType(String data) {
		// Reads the top-level "type" of a push payload; -1 means the payload could not be parsed
		// or had no integer type.
		int res = -1;
		try {
			res = new JSONObject(data).getInt("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 根据json获取推送时间
	 * 
	 * @param data
	 * @return
	 */
	public static long getPushTime(String data) {
		// Reads "occurTime" as a long; -1 marks a payload that could not be read.
		long res = -1;
		try {
			res = new JSONObject(data).getLong("occurTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 根据推送得到语音信息
	 * 
	 * @param data
	 * @return
	 */
	public static MessageDetailModel getVoiceFromPush(Context context,
			String data) {
		try {
			// Push payloads carry the message under "body", not "data", and no "result" is
			// checked; the same fields are read as in getUnReceiveVoice.
			JSONObject object = new JSONObject(data).getJSONObject("body");

			String sid = "";
			// The same sid choice as in getUnReceiveVoice: toUser overrides fromUser when both
			// pass the phone check.
			if (!CommonUtils.checkIsPhoneFromPush(object.getString("fromUser"))) {
				sid = object.getString("fromUser");
			}
			if (!CommonUtils.checkIsPhoneFromPush(object.getString("toUser"))) {
				sid = object.getString("toUser");
			}

			// Returns null when the message's sid is not the stored device's sid, so only the
			// current device's messages are turned into models.
			if (!("wu_"
					+ sid
					+ "_" + ParamsUtils.getAccount(context).getMobile())
					.equals("wu_" + ParamsUtils.getDevice(context).getSid()
							+ "_" + ParamsUtils.getAccount(context).getMobile())) {
				return null;
			}

			// 判断该信息是否已经统计
			if (DBModel.getInstance(context).isAddedGroup(context, sid,
					object.getString("content"), ParamsUtils.getAccount(context).getMobile())) {
				// Already counted content is recorded as not updated and gives null rather than a
				// model.
				DBModel.getInstance(context).addUnUpdateMessages(
						object.getString("messageId"), ParamsUtils.getAccount(context).getMobile());
				return null;
			} else if (ParamsUtils.getMessageDownloadingMap().containsKey(
					object.getString("messageId"))
					&& ParamsUtils.getMessageDownloadingMap().get(
							object.getString("messageId")) == 1) {
				// Download state 1 is also recorded as not updated and gives null.
				DBModel.getInstance(context).addUnUpdateMessages(
						object.getString("messageId"), ParamsUtils.getAccount(context).getMobile());
				return null;
			} else if (!(ParamsUtils.getMessageDownloadingMap().containsKey(
					object.getString("messageId")) && ParamsUtils
					.getMessageDownloadingMap().get(
							object.getString("messageId")) == -1)) {
				// With no -1 entry for this id, only state 0 returns null; no entry or any other
				// state goes on to build the model, as a -1 entry does.
				if (ParamsUtils.getMessageDownloadingMap().containsKey(
						object.getString("messageId"))
						&& ParamsUtils.getMessageDownloadingMap().get(
								object.getString("messageId")) == 0) {
					return null;
				}
			}

			// Built exactly as the list version builds each entry, so pushed and fetched voice
			// messages carry the same state "-11" and read flag 0.
			MessageDetailModel model = new MessageDetailModel();
			model.setMessage_detail_duration(object.getString("voiceLength"));
			model.setMessage_detail_filename(object.getString("content"));
			model.setMessage_detail_sendid(object.getString("fromUser"));

			if (!CommonUtils.checkIsPhoneFromPush(object.getString("fromUser"))) {
				model.setMessage_detail_sid(object.getString("fromUser"));
			}
			if (!CommonUtils.checkIsPhoneFromPush(object.getString("toUser"))) {
				model.setMessage_detail_sid(object.getString("toUser"));
			}

			model.setMessage_detail_message("");
			model.setMessage_detail_state("-11");
			model.setMessage_detail_mtime(CommonUtils
					.getTimeStampWithSecond(object.getString("msgTime")));
			model.setMessage_detail_read(0);
			model.setMessage_detail_id(object.getString("messageId"));
			model.setMessage_detail_type(object.getInt("messageContentType"));

			return model;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	public static String getNotificationBody(Context context, String data){
		try {
			// Returns the "body" member as text, or an empty string when the payload cannot be
			// read; the context argument is not used.
			JSONObject object = new JSONObject(data);
			return object.getString("body");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	
	/**
	 * 家长申请加入
	 * 
	 * @param context
	 * @param data
	 * @return 包含 title、uid、sid
	 */
	public static HashMap<String, String> getJoinInfo(Context context,  String data){
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(data);
			// The body's string form is parsed a second time, so the title, uid and sid sit inside
			// that nested JSON.
			JSONObject bodyJsonObject = new JSONObject(object.getString("body"));
			map.put("title", bodyJsonObject.getString("title"));
			map.put("uid", bodyJsonObject.getString("uid"));
			map.put("sid", bodyJsonObject.getString("sid"));
		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing key turns the whole result into null instead of a partly filled map.
			map = null;
		}
		
		return map;
	}
	
	/**
	 * 自定义通知信息
	 * @param context
	 * @param data
	 * @return 
	 */
	public static HashMap<String, String> getCustomeInfo(Context context,  String data){
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(data);
			JSONObject bodyJsonObject = new JSONObject(object.getString("body"));
			// Same two-step body parse as getJoinInfo, and the map is likewise null if title or
			// content is missing.
			map.put("title", bodyJsonObject.getString("title"));
			map.put("content", bodyJsonObject.getString("content"));
		} catch (JSONException e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}
	
	/**
	 * 获取通话连状态
	 * 
	 * @param data
	 * @return
	 */
	public static int getCallType(String data) {
		if (getResult(data) == 1) {
			try {
				JSONObject object = new JSONObject(data);
				// The call state is data.call, and only when result is 1; -1 covers both failure
				// and a missing key.
				return object.getJSONObject("data").getInt("call");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public static int getCallTypeByNotification(String data) {
		try {
			JSONObject object = new JSONObject(data);
			// The notification form reads body.talk with no result check; -1 if the payload cannot
			// be read.
			return object.getJSONObject("body").getInt("talk");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/*********************************检测更新****************************************/
	/**
	 * 获取版本信息
	 * 
	 * @param data
	 * @return
	 */
	public static HashMap<String, String> getUpdateInfo(String data){
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			// The JSON is parsed before the result check, so a malformed reply and a failed result
			// both end in null.
			JSONObject object = new JSONObject(data);
			if (getResult(data) == 1) {
				JSONObject dataJsonObject = object.getJSONObject("data");
				map.put("versionCode", dataJsonObject.getString("versionCode"));
				map.put("url", dataJsonObject.getString("url"));
				map.put("vmessage", dataJsonObject.getString("vmessage"));
				// All three values are read as strings, even versionCode, and a missing one
				// returns null rather than a partial map.
				return map;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 得到消息盒子列表
	 * @param data
	 * @return
	 */
	public static ArrayList<MessageBoxModel> getMessageLists(String data){
		// Starts as null, so a result other than 1 returns null, while a parse error after that
		// point returns the list built so far.
		ArrayList<MessageBoxModel> models = null;
		if (getResult(data) == 1) {
			try {
				models = new ArrayList<MessageBoxModel>();
				JSONArray array = new JSONObject(data).getJSONObject("data").getJSONArray("datas");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					MessageBoxModel messageBoxModel = new MessageBoxModel();
					messageBoxModel.set_id(object.getString("_id"));
					messageBoxModel.setUid(object.getString("uid"));
					messageBoxModel.setContent(object.getString("content"));
					messageBoxModel.setSid(object.getString("sid"));
					messageBoxModel.setState(object.getInt("state"));
					// The date must contain a "T": the date part is everything before it, and a
					// missing "T" makes substring throw a runtime exception the JSONException
					// handler does not catch.
					messageBoxModel.setTime_date(object.getString("date").substring(0, object.getString("date").indexOf("T")));
					// The hour part runs from just after the "T" to the last colon, so a time
					// written 08:45:30 becomes "08:45".
					messageBoxModel.setTime_hour(object.getString("date").substring(object.getString("date").indexOf("T")+1, object.getString("date").lastIndexOf(":")));
					messageBoxModel.setType(object.getInt("type"));
					models.add(messageBoxModel);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return models;
	}
	
	/**
	 * 获取静音模式
	 * @param data
	 * @return
	 */
	public static int getSlienceType(String data){
		// 4 is returned when the request fails or "silence" is missing or not an integer; the
		// inner catch keeps that default quietly.
		int type = 4;
		if (getResult(data) == 1) {
			try {
				JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
				try {
					type = jsonObject.getInt("silence");
				} catch (Exception e) {
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return type;
	}
	
	/**
	 * 音量状态
	 * @param data
	 * @return
	 */
	public static int getVolumeType(String data){
		// Same pattern as getSlienceType, with 2 as the default for "volume".
		int type = 2;
		if (getResult(data) == 1) {
			try {
				JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
				try {
					type = jsonObject.getInt("volume");
				} catch (Exception e) {
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return type;
	}
	
	/**
	 * 获取定位状态类型
	 * @param data
	 * @return
	 */
	public static int getLocationType(String data){
		// Same pattern with "pos", defaulting to 1.
		int type = 1;
		if (getResult(data) == 1) {
			try {
				JSONObject jsonObject = new JSONObject(data)
						.getJSONObject("data");
				try {
					type = jsonObject.getInt("pos");
				} catch (Exception e) {
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return type;
	}
	
	/**
	 * 获取开锁认证
	 * @param data
	 * @return
	 */
	public static int getUnlockalarm(String data){
		// Same pattern with "unlockalarm", defaulting to 1.
		int type = 1;
		if (getResult(data) == 1) {
			try {
				JSONObject jsonObject = new JSONObject(data)
						.getJSONObject("data");
				try {
					type = jsonObject.getInt("unlockalarm");
				} catch (Exception e) {
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return type;
	}
	
	/**
	 * 获取课程信息
	 * @param data
	 * @return
	 */
	public static HashMap<String, String> getClassTask(String data){
		HashMap<String, String> class_task = null;
		if (getResult(data) == 1) {
			try {
				// The course settings sit under data.classtask; all six values are read as
				// strings.
				JSONObject jsonObject = new JSONObject(data).getJSONObject("data").getJSONObject("classtask");
				class_task = new HashMap<String, String>();
				class_task.put("amend", jsonObject.getString("amend"));
				class_task.put("amstart", jsonObject.getString("amstart"));
				class_task.put("open", jsonObject.getString("open"));
				class_task.put("pmend", jsonObject.getString("pmend"));
				class_task.put("pmstart", jsonObject.getString("pmstart"));
				class_task.put("week", jsonObject.getString("week"));
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing field discards the partly filled map, so callers get null for both a
				// failed result and a bad reply.
				class_task = null;
			}
		}
		return class_task;
	}
	
	/**
	 * 获取双向是否成功
	 * @param data
	 * @return
	 */
	public static CheckDeviceModel getCheckDeviceResult(String data){
		if (getResult(data)==1) {
			CheckDeviceModel checkDeviceModel = new CheckDeviceModel();
			try {
				JSONObject object = new JSONObject(data).getJSONObject("data");
				checkDeviceModel.setDevUid(object.getString("devUid"));
				checkDeviceModel.setMessage(object.getString("message"));
				checkDeviceModel.setNick(object.getString("nick"));
				checkDeviceModel.setSid(object.getString("sid"));
				checkDeviceModel.setState(object.getInt("state"));
				
				// The version defaults to "1" when the key is absent; the other five fields are
				// required and any failure returns null.
				if (object.has("version")) {
					checkDeviceModel.setVersion(object.getString("version"));
				}else {
					checkDeviceModel.setVersion("1");
				}
				return checkDeviceModel;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	/**
	 * 获取双向结果
	 * @param data
	 * @return
	 */
	public static int getCheckDeviceResultNum(String data){
		// Returns the raw result code itself, so codes other than 1 (and 0 for unreadable text)
		// reach the caller unchanged.
		return getResult(data);
	}
	
	/**
	 * 获取绑定设备排队号
	 * @param data
	 * @return
	 */
	public static int getCheckDeviceWaitNum(String data){
		if (getResult(data) == 1) {
			try {
				JSONObject object = new JSONObject(data).getJSONObject("data");
				// Returns data.count on success; 0 for a failed result or a missing count.
				return object.getInt("count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * 得到亲情用户信息
	 * @param context
	 * @param data
	 * @return
	 */
	public static HashMap<String, String> getUserDetail(Context context, String data){
		// No result check is made; a reply without a "data" array gives an empty map.
		HashMap<String, String> models = new HashMap<String, String>();
		
		try {
			JSONArray array = new JSONObject(data).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject temp = array.getJSONObject(i);
				// Each entry is keyed by mobile with the value "callname&&face"; a repeated mobile
				// keeps only the last entry in the array.
				models.put(temp.getString("mobile"), temp.getString("callname") + "&&" + temp.getString("face"));
			}
			
			// The family info is saved only when at least one entry was parsed, so an empty or
			// failed reply leaves the stored values as they were.
			if (models.size() > 0) {
				ParamsUtils.saveFamilyInfo(context, models);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return models;
	}
	
	/**
	 * 获取手表联系人
	 * @param data
	 * @return
	 */
	public static ArrayList<EmapCallContactModel> getWatchContacts(String data){
		ArrayList<EmapCallContactModel> models = new ArrayList<EmapCallContactModel>();
		try {
			// No result check; entries are read from "data" until one lacks callName, mobile or an
			// integer subAccount, and those already read are kept.
			JSONArray array = new JSONObject(data).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				EmapCallContactModel model = new EmapCallContactModel();
				JSONObject temp = array.getJSONObject(i);
				model.setCallName(temp.getString("callName"));
				model.setMobile(temp.getString("mobile"));
				model.setSubAccount(temp.getInt("subAccount"));
				models.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return models;
	}
	
	/**
	 * 获取防护说明表
	 * @param datas
	 * @return
	 */
	public static ArrayList<ProtectionManualModel> getProtectionManualModelLists(JSONObject datas){
		ArrayList<ProtectionManualModel> mList = new ArrayList<ProtectionManualModel>();
		try {
			// Takes an already parsed object and reads its "datas" array; on error the items
			// parsed so far are returned.
			JSONArray array = datas.getJSONArray("datas");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ProtectionManualModel protectionManualItem = new ProtectionManualModel();
				protectionManualItem.set_id(item.getString("_id"));
				protectionManualItem.setContent(item.getString("content"));
				// Every item from this list is given type 2, whatever the server sent.
				protectionManualItem.setType(2);
				protectionManualItem.setPicture(item.getString("picture"));
				protectionManualItem.setTitle(item.getString("title"));
				protectionManualItem.setCdate(item.getString("cdate"));
				mList.add(protectionManualItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mList;
	}
	
	/**
	 * 获取云眼绑定云端状态
	 * @param data
	 * @return
	 */
	public static int getYinyanState(String data){
		// Reads the top-level "status"; 3003 is returned when it cannot be read.
		int status = 3003;
		try {
			JSONObject jsonObject = new JSONObject(data);
			status = jsonObject.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * 云眼查询轨迹Id
	 * @param data
	 * @return
	 */
	public static String getTrackId(String data){
		String track_id = "";
		try {
			// The track id is nested under "poi"; an empty string means it was not found.
			JSONObject jsonObject = new JSONObject(data).getJSONObject("poi");
			track_id = jsonObject.getString("track_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return track_id;
	}
	
	/**
	 * 创建轨迹Id
	 * @param data
	 * @return
	 */
	public static String getCreateTrackId(String data){
		String track_id = "";
		try {
			JSONObject jsonObject = new JSONObject(data);
			// Unlike getTrackId, the created track id is read from the top level.
			track_id = jsonObject.getString("track_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return track_id;
	}
	
	/**
	 * 获取iclass信息
	 * @param data
	 * @return
	 */
	public static ArrayList<CourseModel> getCourseModels(String data){
    	// An empty list is returned for a failed result; on a bad entry the courses parsed before
    	// it are kept.
    	ArrayList<CourseModel> models = new ArrayList<CourseModel>();
		if (JsonParse.getResult(data) == 1) {
			try {
				JSONArray array = new JSONObject(data).getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					
					CourseModel model = new CourseModel();
					model.setCid(object.getString("cid"));
					model.setCourseName(object.getString("courseName"));
					model.setSection(object.getInt("section"));
					model.setWeek(object.getInt("week"));
					models.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	return models;
    }
	
	
	/**
	 * 获取开关状态信息
	 * @param data
	 * @return
	 */
	public static int getOpenState(String data){
    	int open = 0;
    	if (JsonParse.getResult(data) == 1) {
    		try {
    			// The open flag is read from the top level, not from "data"; 0 when the result is
    			// not 1 or the key is missing.
    			open = new JSONObject(data).getInt("open");
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
		}
    	return open;
    }
	
	/**
	 * 获取返回Cid信息
	 * @param data
	 * @return
	 */
	public static String getCid(String data){
    	String cid = "";
    	if (JsonParse.getResult(data) == 1) {
    		try {
    			// Like getOpenState, cid is a top-level key; an empty string means failure.
    			cid = new JSONObject(data).getString("cid");
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
		}
    	return cid;
    }
	
	/**
	 * 好友列表
	 * @param data
	 * @return
	 */
	public static ArrayList<FriendsModel> getFriendsList(String data){
		ArrayList<FriendsModel> models = new ArrayList<FriendsModel>(); 
		try {
			// No result check; each face gets the same server prefix as the profile face, and a
			// missing field ends the list early.
			JSONArray array = new JSONObject(data).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject temp = array.getJSONObject(i);
				FriendsModel model = new FriendsModel();
				model.setBirthday(temp.getString("birthday"));
				model.setFace(Base.SERVER_URL + File.separator + temp.getString("face"));
				model.setFdate(temp.getString("fdate"));
				model.setFnick(temp.getString("fnick"));
				model.setFnum(temp.getString("fnum"));
				model.setGender(temp.getString("gender"));
				model.setNick(temp.getString("nick"));
				model.setSid(temp.getString("sid"));
				models.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return models;
	}
	
	/**
	 * 广告实体
	 * @param data
	 * @return
	 */
	public static AdvModel getAdvModel(String data){
		try {
			// Returns null unless result is 1 and all six data fields are present; the start and
			// end times pass through CommonUtils.getAdvTimeFormat.
			if (JsonParse.getResult(data) == 1) {
				JSONObject temp = new JSONObject(data).getJSONObject("data");
				
				AdvModel model = new AdvModel();
				model.setVersionCode(temp.getInt("versionCode"));
				model.setActionType(temp.getInt("actionType"));
				model.setAction(temp.getString("action"));
				model.setImageUrl(temp.getString("imageUrl"));
				model.setStartTime(CommonUtils.getAdvTimeFormat(temp.getString("startTime")));
				model.setEndTime(CommonUtils.getAdvTimeFormat(temp.getString("endTime")));
				return model;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
