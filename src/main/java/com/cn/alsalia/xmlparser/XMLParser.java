/*
 * Turns XML response strings from the server into status checks and data objects. Each public
 * method builds a JDOM tree with a new builder from createBuilder and walks only the root's direct
 * children. A "ret" child's retcode is the status: a non-zero code throws RetCodeException
 * carrying retmsg, except that parseCommonXml also accepts -3. Children named "data" or "item" are
 * read into data objects, which go into caller-supplied lists, the return value, Consts.userData
 * or the database helper. Parse and conversion errors are printed, and the method then returns
 * normally with whatever it had gathered. The footprint and favorite parsers first collect into a
 * temporary list and then merge it into the caller's list according to a mode argument.
 */
package com.cn.alsalia.xmlparser;

import com.cn.alsalia.data.CardData;
import com.cn.alsalia.data.ClassIssueData;
import com.cn.alsalia.data.FavoriteCardData;
import com.cn.alsalia.data.FootprintData;
import com.cn.alsalia.data.PlanData;
import com.cn.alsalia.data.SystemMessageData;
import com.cn.alsalia.data.UserData;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.MyVector;
import com.cn.alsalia.util.database.DBHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Has no fields, so one instance can serve any number of calls; each call's output goes to its
 * arguments, its return value or the static and database objects it calls.
 */
public class XMLParser {
	
	//创建不加载外部实体的解析器
	private static SAXBuilder createBuilder() {
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// An empty reader is returned for every external entity, so a DOCTYPE that points
				// to an outside DTD or entity parses as if that content were empty, and nothing is
				// fetched.
				return new InputSource(new StringReader(""));
			}
		});
		return builder;
	}
	
	//解析通用响应信息
	public void parseCommonXml(String xmlResult) throws RetCodeException {
		SAXBuilder builder = createBuilder();
		StringReader read = new StringReader(xmlResult);
		InputSource source = new InputSource(read);
		try {
			Document doc = builder.build(source);
			Element rootElement = doc.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> rootChildren = rootElement.getChildren();
			// Every "ret" child is checked, not just the first; children with any other name are
			// ignored.
			for (Element e : rootChildren) {
				String name = e.getName();	
				if ("ret".equals(name)) {
					// getIntValue throws DataConversionException, a JDOMException, on non-numeric
					// text, and the catch below prints it; a missing retcode attribute makes
					// getAttribute return null, and the resulting NullPointerException is not
					// caught here.
					int retcode = e.getAttribute("retcode").getIntValue();
					//retcode为-3时也视为正常情况
					if (retcode != 0 && retcode != -3) {						
						// RetCodeException is not one of the caught types, so it leaves the method
						// and reaches the caller.
						throw new RetCodeException(e.getAttributeValue("retmsg"));
					}
				}				
			}
		} catch (JDOMException e) {
			// Malformed XML is only printed; the method returns normally, so the caller sees no
			// error for it.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析查询学习天数的返回数据
	 * 
	 * @throws RetCodeException 
	 */
	public void parseQueryDayDiffXml(String xmlResult, DBHelper db) throws RetCodeException {
		SAXBuilder builder = createBuilder();
		StringReader read = new StringReader(xmlResult);
		InputSource source = new InputSource(read);
		try {
			Document doc = builder.build(source);
			Element rootElement = doc.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> firstLayerElement = rootElement
					.getChildren();
			for (Element e : firstLayerElement) {
				String name = e.getName();				
				if ("ret".equals(name)) {
					int retCode = e.getAttribute("retcode").getIntValue();
					// Unlike parseCommonXml, -3 is not accepted here and throws like any other
					// non-zero code.
					if (retCode != 0) {
						throw new RetCodeException(e.getAttributeValue("retmsg"));
					} else {
						int totalDay = e.getAttribute("totallocation").getIntValue();
						// Both steps use the same totallocation value and run only on success:
						// resetClassLocation first, then the database insert. If there is no "ret"
						// child, neither runs.
						CommonTools.resetClassLocation(totalDay);
						db.insertUserDayDiff(totalDay);
					}
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析查询课程卡片的请求返回标签
	 * @param dataList  卡片信息的类对象列表
	 * @param xmlResult  返回的xml字符串
	 * @throws RetCodeException 
	 */
	public void parseQueryCardXml(MyVector<CardData> dataList, String xmlResult) throws RetCodeException {
		SAXBuilder builder = createBuilder();
		StringReader read = new StringReader(xmlResult);
		InputSource source = new InputSource(read);
		try {
			Document doc = builder.build(source);
			Element rootElement = doc.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> firstElements = rootElement.getChildren();
			// Children are handled in document order, so if "data" comes before a failing "ret",
			// the cards already added stay in dataList when the exception is thrown.
			for (Element element_first : firstElements) {
				String name_first = element_first.getName();

				if ("ret".equals(name_first)) {
					int retCode = element_first.getAttribute("retcode")
							.getIntValue();
					if (retCode != 0) {
						throw new RetCodeException(element_first.getAttributeValue("retmsg"));
					}
				} else if ("data".equals(name_first)) {
					@SuppressWarnings("unchecked")
					List<Element> secondElements = element_first.getChildren();
					for (Element element_second : secondElements) {
						CardData data = new CardData();
						// Each child of "data" becomes one CardData, whatever its tag name. A
						// missing integer attribute throws an uncaught NullPointerException. A
						// non-integer one is caught and printed, which leaves dataList with the
						// cards parsed so far.
						data.setCardID(element_second.getAttribute("cardid")
								.getIntValue());
						data.setCardVoiceUrl(element_second.getAttributeValue("cardvoiceurl"));
						data.setCardPicUrl(element_second.getAttributeValue("cardthumbnailurl"));
						data.setCardFavoriteUrl(element_second.getAttributeValue("cardfavoriteurl"));
						data.setCardContent(element_second.getAttributeValue("cardcontext"));
						data.setCardAddedTime(element_second.getAttributeValue("cardaddtime"));
						data.setCardIsFree(element_second.getAttribute("cardisfree").getIntValue());
						data.setClassID(element_second.getAttribute("planid").getIntValue());
						data.setPlanTypeName(element_second.getAttributeValue("plantypename"));
						data.setCardType(element_second.getAttribute("cardtype").getIntValue());
						data.setCardVersion(element_second.getAttribute("cardversion").getIntValue());
						data.setClassTotalLocation(element_second.getAttribute("classtotallocation").getIntValue());
						// dataList is appended to and never cleared, so earlier contents stay
						// ahead of the new cards.
						dataList.add(data);
					}
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 解析查询课程的请求返回信息
	 * @param dataList
	 * @param xmlResult
	 * @throws RetCodeException 
	 */
	public void parseQueryPlanTypeXml(List<PlanData> dataList,String xmlResult) throws RetCodeException {
		SAXBuilder builder = createBuilder();
		StringReader read = new StringReader(xmlResult);
		InputSource source = new InputSource(read);
		try {
			Document doc = builder.build(source);
			Element rootElement = doc.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> firstElements = rootElement.getChildren();
			for (Element element_first : firstElements) {
				String name_first = element_first.getName();

				if ("ret".equals(name_first)) {
					int retCode = element_first.getAttribute("retcode")
							.getIntValue();
					if (retCode != 0) {
						throw new RetCodeException(element_first.getAttributeValue("retmsg"));
					}
				} else if ("data".equals(name_first)) {
					@SuppressWarnings("unchecked")
					List<Element> secondElements = element_first.getChildren();
					for (Element element_second : secondElements) {						
						PlanData data = new PlanData();
						data.setClassID(element_second.getAttribute("plantypeid")
								.getIntValue());
						// Several attribute names here use mixed case, and JDOM matches attribute
						// names case-sensitively, so "plantypeName" is a different attribute from
						// "plantypename".
						data.setClassName(element_second.getAttributeValue("plantypeName"));
						data.setPlanTypeCaption(element_second.getAttributeValue("plantypeCaption"));
						data.setTotalClass(element_second.getAttribute("classtotallocation").getIntValue());
						data.setClassPicUrl(element_second.getAttributeValue("plantypepicurl"));
						dataList.add(data);
					}
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * 解析用户登录请求的返回信息
	 * @throws RetCodeException 
	 */
	public String parseLoginXml(UserData data, String xmlResult) throws RetCodeException {
		// Stays null unless an "item" child is read, so the caller gets null after a parse error
		// or when the response has no item.
		String head_photo_path_server = null;
		SAXBuilder builder = createBuilder();
		StringReader read = new StringReader(xmlResult);
		InputSource source = new InputSource(read);
		try {
			Document doc = builder.build(source);
			Element rootElement = doc.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> firstLayerElement = rootElement
					.getChildren();
			for (Element e : firstLayerElement) {
				String name = e.getName();
				
				if ("ret".equals(name)) {
					int retCode = e.getAttribute("retcode").getIntValue();
					if (retCode != 0) {
						throw new RetCodeException(e.getAttributeValue("retmsg"));
					} else {
						//<ret retcode="0" retmsg="请求数据成功" userid="..." username="..."/>
						data.setUserID(e.getAttributeValue("userid"));
						data.setUserName(e.getAttributeValue("username"));
					}
				} else if ("item".equals(name)) {
					//<item nickname="..." sex="男" birthday="..." headphoto="..."/>
					data.setNickName(e.getAttributeValue("nickname"));
					String sex = e.getAttributeValue("sex");
					// "男" maps to 1 and "女" maps to 2; any other value, or a missing sex
					// attribute, maps to -1.
					if("男".equals(sex)) {
						data.setSex(1);
					} else if("女".equals(sex)) {
						data.setSex(2);
					} else {
						data.setSex(-1);
					}
					data.setBirth(e.getAttributeValue("birthday"));	
					// The head photo path is returned rather than stored in data; if several
					// "item" children appear, the last one wins.
					head_photo_path_server = e.getAttributeValue("headphoto");
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return head_photo_path_server;
	}
	
	
	/**
	 * 解析用户注册的请求返回信息
	 * @return 返回注册用户的userid与username
	 * @throws RetCodeException 
	 */
	public String[] parseRegisterXml(String xmlResult) throws RetCodeException {
		String userid = null;
		String username = null;
		SAXBuilder builder = createBuilder();
		StringReader read = new StringReader(xmlResult);
		InputSource source = new InputSource(read);
		try {
			Document doc = builder.build(source);
			Element rootElement = doc.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> firstLayerElement = rootElement
					.getChildren();
			for (Element e : firstLayerElement) {
				String name = e.getName();
				
				if ("ret".equals(name)) {
					int retCode = e.getAttribute("retcode").getIntValue();
					if (retCode != 0) {
						throw new RetCodeException(e.getAttributeValue("retmsg"));
					} else {
						//<ret retcode="0" retmsg="请求数据成功" userid="..." username="..."/>
						userid = e.getAttributeValue("userid");
						username = e.getAttributeValue("username");
					}
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Always holds two entries, userid then username; both are null when no successful "ret"
		// was read or when parsing failed before one was read.
		String[] result = {userid, username};
		return result;
	}
	
	/**
	 * 解析查询足迹的请求返回标签
	 * 
	 * @param dataList
	 * @param xmlResult
	 * @param mode
	 *            0：正常状态，1：下拉刷新， 2：上拉加载
	 * @throws RetCodeException
	 */
	public void parseFootprintXml(List<FootprintData> dataList,
			String xmlResult, int mode) throws RetCodeException {
		// Footprints are built here first, so dataList changes only after the whole document has
		// parsed and no ret error has been thrown.
		List<FootprintData> temp_list = new ArrayList<FootprintData>();
		SAXBuilder builder = createBuilder();
		StringReader read = new StringReader(xmlResult);
		InputSource source = new InputSource(read);
		try {
			Document doc = builder.build(source);
			Element rootElement = doc.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> firstElements = rootElement.getChildren();
			for (Element element_first : firstElements) {
				String name_first = element_first.getName();

				if ("ret".equals(name_first)) {
					int retCode = element_first.getAttribute("retcode")
							.getIntValue();
					if (retCode != 0) {
						throw new RetCodeException(element_first.getAttributeValue("retmsg"));
					}
				} else if ("data".equals(name_first)) {
					@SuppressWarnings("unchecked")
					List<Element> secondElements = element_first.getChildren();
					// A null last_time means no card has been read yet, so the first card never
					// closes a group.
					String last_time = null;// 上一个时间
					FootprintData data = new FootprintData();
					ArrayList<Integer> card_id_list = new ArrayList<Integer>();
					ArrayList<String> card_ctx_list = new ArrayList<String>();

					// 相同添加时间的卡片归为一条足迹
					for (Element element_second : secondElements) {
						String cur_time = element_second.getAttributeValue("footprintaddtime");
						// Only adjacent cards with equal footprintaddtime share a footprint. For
						// example, times A, A, B, A give three footprints: A with 2 cards, B with
						// 1, and A with 1. A later card without the attribute makes cur_time null,
						// and equals then throws NullPointerException.
						if ((last_time != null) && !cur_time.equals(last_time)) {
							data.setMode(0);
							data.setCardIDList(card_id_list);
							data.setContentList(card_ctx_list);
							data.setFootprintAddtime(last_time);
							temp_list.add(data);
							data = new FootprintData();
							card_id_list = new ArrayList<Integer>();
							card_ctx_list = new ArrayList<String>();
						}
						card_id_list.add(element_second.getAttribute("cardid")
								.getIntValue());
						card_ctx_list.add(element_second.getAttributeValue("cardcontext")
								.replace("\\r\\n", ""));
						last_time = cur_time;
					}
					// The loop always leaves the last group open, so it is closed here. The size
					// check stops an empty footprint from being added when "data" has no children.
					if (secondElements.size() > 0) {
						data.setMode(0);
						data.setCardIDList(card_id_list);
						data.setContentList(card_ctx_list);
						data.setFootprintAddtime(last_time);
						temp_list.add(data);
					}
				}
			}
			// Mode 1 refreshes from the top. When dataList is at least as long as the new list,
			// only its first temp_list.size() entries are replaced; for example, 12 old and 5 new
			// give 12 entries with indices 0 to 4 replaced. Otherwise dataList becomes exactly the
			// new list. Any other mode except 2, including 0, leaves dataList unchanged.
			if (mode == 1) {
				if (dataList.size() >= temp_list.size()) {
					for (int i = 0; i < temp_list.size(); i++) {
						dataList.set(i, temp_list.get(i));
					}
				} else {
					dataList.clear();
					dataList.addAll(temp_list);
				}

			} else if (mode == 2) {
				if (temp_list.size() > 0) {
					// Fewer than 5 entries is at most one partial page, so the new page replaces
					// the list outright.
					if (dataList.size() < 5) {
						dataList.clear();
						dataList.addAll(temp_list);
					} else {
						// Pages hold 5 footprints here. The entries after the last full page are
						// overwritten and the rest are appended. For example, 12 old and 5 new
						// give exceed_size 2 and num 2, so indices 10 and 11 are replaced and 3
						// entries are appended, 15 in total. With exactly 10 old entries,
						// exceed_size is 0 and every new entry is appended.
						int exceed_size = dataList.size() % 5;
						int num = dataList.size() / 5;
						for (int i = 0; i < temp_list.size(); i++) {
							if (i < exceed_size) {
								dataList.set(num * 5 + i,
										temp_list.get(i));
							} else {
								dataList.add(temp_list.get(i));
							}
						}
					}
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析获取用户收藏卡片返回结果
	 * @param dataList
	 * @param xmlResult
	 * @param mode 0：正常状态，1：下拉刷新， 2：上拉加载
	 * @throws RetCodeException
	 */
	public void parseFavoriteXml(List<FavoriteCardData> dataList,
			String xmlResult, int mode) throws RetCodeException {
		// As in parseFootprintXml, dataList is touched only after a complete, error-free parse.
		List<FavoriteCardData> temp_list = new ArrayList<FavoriteCardData>();
		SAXBuilder builder = createBuilder();
		StringReader read = new StringReader(xmlResult);
		InputSource source = new InputSource(read);
		try {
			Document doc = builder.build(source);
			Element rootElement = doc.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> firstElements = rootElement.getChildren();
			for (Element element_first : firstElements) {
				String name_first = element_first.getName();

				if ("ret".equals(name_first)) {
					int retCode = element_first.getAttribute("retcode")
							.getIntValue();
					if (retCode != 0) {
						throw new RetCodeException(element_first.getAttributeValue("retmsg"));
					}
				} else if ("data".equals(name_first)) {
					@SuppressWarnings("unchecked")
					List<Element> secondElements = element_first.getChildren();
					// Each favorite becomes one entry with no grouping, and its mode is always set
					// to 0.
					for (Element element_second : secondElements) {
						FavoriteCardData data = new FavoriteCardData();
						data.setCardID(element_second.getAttribute("cardid")
								.getIntValue());
						data.setFavoriteID(element_second.getAttribute("favoriteid")
								.getIntValue());
						data.setFavoriteAddTime(element_second.getAttributeValue("favoriteaddtime"));
						data.setUserID(element_second.getAttribute("userid")
								.getIntValue());
						data.setCardThumbnailUrl(element_second.getAttributeValue("cardthumbnailurl"));
						data.setCardFavoriteUrl(element_second.getAttributeValue("cardfavoriteurl"));
						data.setCardContent(element_second.getAttributeValue("cardcontext")
								.replace("\\r\\n", ""));

						data.setMode(0);
						temp_list.add(data);
					}
				}
			}
			if (mode == 1) {
				if (dataList.size() >= temp_list.size()) {
					for (int i = 0; i < temp_list.size(); i++) {
						dataList.set(i, temp_list.get(i));
					}
				} else {
					dataList.clear();
					dataList.addAll(temp_list);
				}
			} else if (mode == 2) {
				if (temp_list.size() > 0) {
					// Same merge as parseFootprintXml but with a page size of 10. For example, 23
					// old and 4 new overwrite indices 20 to 22 and append 1 entry, 24 in total.
					if (dataList.size() < 10) {
						dataList.clear();
						dataList.addAll(temp_list);
					} else {
						int exceed_size = dataList.size() % 10;
						int num = dataList.size() / 10;
						for (int i = 0; i < temp_list.size(); i++) {
							if (i < exceed_size) {
								dataList.set(num * 10 + i,
										temp_list.get(i));
							} else {
								dataList.add(temp_list.get(i));
							}
						}
					}
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析上传用户信息的返回标签
	 * @throws RetCodeException 
	 */
	public String parseUploadUserInfoXml(String xmlResult) throws RetCodeException {
		String headphoto_serverpath = null;
		SAXBuilder builder = createBuilder();
		StringReader read = new StringReader(xmlResult);
		InputSource source = new InputSource(read);
		try {
			Document doc = builder.build(source);
			Element rootElement = doc.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> firstLayerElement = rootElement
					.getChildren();
			for (Element e : firstLayerElement) {
				String name = e.getName();
				
				if ("ret".equals(name)) {
					int retCode = e.getAttribute("retcode").getIntValue();
					if (retCode != 0) {
						throw new RetCodeException(e.getAttributeValue("retmsg"));
					} else {
						//<ret retcode="0" retmsg="操作成功" userheadphoto="..."/>
						headphoto_serverpath = e.getAttributeValue("userheadphoto");
					}
					// The loop stops at the first "ret" child, so any later children, including a
					// second "ret", are never read.
					break;
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		return headphoto_serverpath;
	}
	
	/**
	 * 解析查询用户信息的返回标签
	 * @throws RetCodeException 
	 */
	public String parseQueryUserInfoXml(String xmlResult) throws RetCodeException {
		String headphoto_serverpath = null;
		SAXBuilder builder = createBuilder();
		StringReader read = new StringReader(xmlResult);
		InputSource source = new InputSource(read);
		try {
			Document doc = builder.build(source);
			Element rootElement = doc.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> firstLayerElement = rootElement
					.getChildren();
			for (Element e : firstLayerElement) {
				String name = e.getName();
				
				if ("ret".equals(name)) {
					int retCode = e.getAttribute("retcode").getIntValue();
					if (retCode != 0) {
						throw new RetCodeException(e.getAttributeValue("retmsg"));
					}
				}
				else if("data".equals(name)) {
					@SuppressWarnings("unchecked")
					List<Element> secondLayerElement = e.getChildren();
					for(int i=0;i<secondLayerElement.size();i++) {
						Element secondLayerItem = secondLayerElement.get(i);
						//将用户昵称，用户性别与生日保存在全局变量中
						Consts.userData.setNickName(secondLayerItem.getAttributeValue("nickname"));
						String sex =secondLayerItem.getAttributeValue("sex");
						// Unlike parseLoginXml, an unrecognised or missing sex leaves the previous
						// value in Consts.userData as it was.
						if("男".equals(sex)) {
							Consts.userData.setSex(1);
						}else if("女".equals(sex)) {
							Consts.userData.setSex(2);
						}
						Consts.userData.setBirth(secondLayerItem.getAttributeValue("birthday"));
						//<item nickname="..." sex="男" birthday="..." headphoto="..."/>
						headphoto_serverpath = secondLayerItem.getAttributeValue("headphoto");
					}
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		return headphoto_serverpath;
	}
	
	
	/**
	 * 解析查询系统消息的返回标签
	 * @param result 返回的xml字符串
	 * @param list 消息列表
	 * @throws RetCodeException
	 */
	public void parseQuerySystemMessageXml(String result , ArrayList<SystemMessageData> list) throws RetCodeException {
		SAXBuilder builder = createBuilder();
		StringReader read = new StringReader(result);
		InputSource source = new InputSource(read);
		try {
			Document doc = builder.build(source);
			Element rootElement = doc.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> firstLayerElement = rootElement
					.getChildren();
			for (Element e : firstLayerElement) {
				String name = e.getName();
				
				if ("ret".equals(name)) {
					int retCode = e.getAttribute("retcode").getIntValue();
					if (retCode != 0) {
						throw new RetCodeException(e.getAttributeValue("retmsg"));
					}
				}
				else if("data".equals(name)) {
					@SuppressWarnings("unchecked")
					List<Element> secondLayerElement = e.getChildren();
					for(int i=0;i<secondLayerElement.size();i++) {
						Element secondLayerItem = secondLayerElement.get(i);
						SystemMessageData data = new SystemMessageData();
						// Integer.valueOf throws NumberFormatException on a missing or non-numeric
						// messageid. That exception is not caught here and reaches the caller, and
						// messages added before it stay in list.
						data.setMessageID(Integer.valueOf(secondLayerItem.getAttributeValue("messageid")));
						data.setMessageTitle(secondLayerItem.getAttributeValue("messagetitle"));
						data.setMessageUrl(secondLayerItem.getAttributeValue("messageurl"));
						data.setMessageDownloadUrl(secondLayerItem.getAttributeValue("messagedownloadurl"));
						// list is appended to and not cleared, so any messages already in it are
						// kept.
						list.add(data);
					}
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * 解析查询课程期刊的返回信息
	 * @param result 返回的xml字符串
	 * @param list 课程期刊列表
	 * @throws RetCodeException
	 */
	public void parseQueryClassIssueXml(String result , ArrayList<ClassIssueData> list ) throws RetCodeException {
		SAXBuilder builder = createBuilder();
		StringReader read = new StringReader(result);
		InputSource source = new InputSource(read);
		try {
			Document doc = builder.build(source);
			Element rootElement = doc.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> firstLayerElement = rootElement
					.getChildren();
			for (Element e : firstLayerElement) {
				String name = e.getName();
				
				if ("ret".equals(name)) {
					int retCode = e.getAttribute("retcode").getIntValue();
					if (retCode != 0) {
						throw new RetCodeException(e.getAttributeValue("retmsg"));
					}
				}
				else if("data".equals(name)) {
					@SuppressWarnings("unchecked")
					List<Element> secondLayerElement = e.getChildren();
					for(int i=0;i<secondLayerElement.size();i++) {
						Element secondLayerItem = secondLayerElement.get(i);
						ClassIssueData data = new ClassIssueData();
						// As with messageid, a missing or non-numeric classid or issueid throws an
						// uncaught NumberFormatException, and earlier issues stay in list.
						data.setClassID(Integer.valueOf(secondLayerItem.getAttributeValue("classid")));
						data.setIssueID(Integer.valueOf(secondLayerItem.getAttributeValue("issueid")));
						data.setClassName(secondLayerItem.getAttributeValue("classname"));
						data.setIssueName(secondLayerItem.getAttributeValue("issuename"));
						list.add(data);
					}
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}

}
