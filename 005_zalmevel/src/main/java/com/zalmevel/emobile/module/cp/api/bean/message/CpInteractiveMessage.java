/*
 * Describes an interactive card message as a tree of serializable beans. The top-level card
 * extends CpMessage and adds a title, description, links, an image key, a Config of global
 * switches, a Header and a list of Module elements. Module is a single recursive element type
 * whose meaningful fields depend on its tag; it nests further Modules for text, alt text and extra
 * content, plus a list of Action buttons that each hold a Module label. The classes only carry
 * data: nothing here enforces the per-tag rules in the field comments, so whatever builds the card
 * must set the fields that match each tag.
 */
package com.zalmevel.emobile.module.cp.api.bean.message;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Description:互动卡片
 */
public class CpInteractiveMessage extends CpMessage {

	// 普通消息的内容

	private static final long serialVersionUID = -5065024126750919517L;

	private String title; // 消息卡片的标题
	private String desc; // 消息卡片的描述
	private String url; // 消息点击链接地址，当发送消息卡片时，若不设置，则消息内容点击后不会有跳转动作。
	private String pcUrl; // PC端点击消息时跳转到的地址，当发送消息卡片时需要传该字段。
	private String imgKey;// 自定义消息的缩略图，必须是调用上传图片接口获得的阿里巴巴Smartwork的key。
	private Config cpConfig;// 全局配置
	private Header cpHeader; // 卡片头文字，可设置文字
	/**
	 * The setter stores the caller's list itself, with no null check or copy, so later changes to
	 * that list show up in the message.
	 */
	private List<Module> cpElements;
	/**
	 * Boxed, so it stays null until set; its accessors are named getArtAll and setArtAll, so
	 * getter-based bean tools see the property as "artAll", not "isArtAll".
	 */
	private Boolean isArtAll;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPcUrl() {
		return pcUrl;
	}

	public void setPcUrl(String pcUrl) {
		this.pcUrl = pcUrl;
	}

	public String getImgKey() {
		return imgKey;
	}

	public void setImgKey(String imgKey) {
		this.imgKey = imgKey;
	}

	public Config getCpConfig() {
		return cpConfig;
	}

	public void setCpConfig(Config cpConfig) {
		this.cpConfig = cpConfig;
	}

	public Header getCpHeader() {
		return cpHeader;
	}

	public void setCpHeader(Header cpHeader) {
		this.cpHeader = cpHeader;
	}

	public List<Module> getCpElements() {
		return cpElements;
	}

	public void setCpElements(List<Module> cpElements) {
		this.cpElements = cpElements;
	}

	public Boolean getArtAll() {
		return isArtAll;
	}

	public void setArtAll(Boolean artAll) {
		isArtAll = artAll;
	}

	// 整体配置

	public static class Config implements Serializable {
		/**
		 * All three flags are primitives, so a fresh Config reads every switch as false, which
		 * matches the defaults stated beside them.
		 */
		private static final long serialVersionUID = -7741555481428950592L;
		private boolean enable_forward; // 是否支持转发
		private boolean update_multi; // 更新时是否全更新，default: false
		private boolean wide_screen_mode; // 是否全屏，default: false

		public boolean isEnable_forward() {
			return enable_forward;
		}

		public void setEnable_forward(boolean enable_forward) {
			this.enable_forward = enable_forward;
		}

		public boolean isUpdate_multi() {
			return update_multi;
		}

		public void setUpdate_multi(boolean update_multi) {
			this.update_multi = update_multi;
		}

		public boolean isWide_screen_mode() {
			return wide_screen_mode;
		}

		public void setWide_screen_mode(boolean wide_screen_mode) {
			this.wide_screen_mode = wide_screen_mode;
		}
	}

	// cp_action 里的 multi_url
	public static class Action implements Serializable {

		private static final long serialVersionUID = -9004913355146873750L;
		private String tag; // 类型，可为 button/button_group/image/text/markdown

		/**
		 * The label is itself a Module rather than a String, so it carries its own tag and
		 * content.
		 */
		private Module text;// 显示的按钮文字
		private String type; // 按钮点击事件，取值： request. 跳转链接 jump. 跳转链接
		private String url; // 按钮点击回调内容， 当 tag 为 button 且 type 为 request
							// 时需要携带该字段。
		private boolean disabled; // 设置按钮是否不可点击，default: false
		/**
		 * The setter keeps the given map as is; keys are free-form strings, and nothing checks
		 * them against the listed names or enforces them for type jump.
		 */
		private Map<String, String> multi_url; // 链接，支持
									// "url"/"android_url"/"ios_url"/"pc_url"。
									//其类型为jump时需要携带

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public Module getText() {
			return text;
		}

		public void setText(Module text) {
			this.text = text;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public boolean isDisabled() {
			return disabled;
		}

		public void setDisabled(boolean disabled) {
			this.disabled = disabled;
		}

		public Map<String, String> getMulti_url() {
			return multi_url;
		}

		public void setMulti_url(Map<String, String> multi_url) {
			this.multi_url = multi_url;
		}
	}

	// 卡片头
	public static class Header implements Serializable {
		private static final long serialVersionUID = -2351901785895464136L;
		private String template; // 卡片颜色，可选值blue, wathet, turquoise, green, yellow, orange, red, carmine, violet, purple, indigo, grey
		/**
		 * The title is a Module, so the header text is supplied through that Module's content or
		 * text fields rather than as a plain string.
		 */
		private Module title;// 卡片头文字

		public String getTemplate() {
			return template;
		}

		public void setTemplate(String template) {
			this.template = template;
		}

		public Module getTitle() {
			return title;
		}

		public void setTitle(Module title) {
			this.title = title;
		}

	}

	// header、cp_element、cp_action、cp_element、cp_action 这些属性下级元素的统一定义
	// 根据不同的tag类型，不同字段的设置也不一样：
	// 用于 markdown，所以直接赋值content就可以了
	public static class Module implements Serializable {
		/**
		 * One class serves every tag; fields that mean nothing for a given tag are simply left
		 * unset, and none are cleared or validated when the tag changes.
		 */
		private static final long serialVersionUID = 8341645421372559662L;
		private String tag; // type view/markdown/select_static/select_person/chart/image/date_picker/button/
	                        // overflow/datepicker/table/divider/br



		private String content;// 文字内容 tag为markdown时需要携带

		private String text_align;// 对齐方式，tag 为 text（文本）时支持，可选值 left/center/right，default: left 卡片水平居左（右）对齐
		private String text_size;// 文本字号，tag为text（文本）时支持，可选值 small/normal/large/xlarge/xxlarge/xxxlarge, default: normal

		/**
		 * alt, extra and text all refer back to Module, so elements can nest; nothing in this
		 * class limits how deep they go.
		 */
		private Module alt;// 图片悬浮文字，tag为image（图片）时支持
		private String img_key;// 图片key，tag为image（图片）时支持

		private String mode;// 单选方式 tag为select_static（单选）/select_person（选人）时支持
							// single 单选，可点击其他时自动换 multi 多选，需点击按钮确定变化
		private boolean preview;// 是否开启预览（点击后弹窗查看大图），tag为image（图片）时支持

		/**
		 * Unlike the primitive preview, this is a Boolean, so null (unset) and false are distinct
		 * states.
		 */
		private Boolean transparent;// 是数据为透明的还是有色的 tag为chart（图表）时支持 default: false
		private Module extra;// 文本 tag为button（按钮）时支持

		/**
		 * The setter stores the caller's list as given; these actions are only meaningful when tag
		 * is button.
		 */
		private List<Action> actions;// 设置按钮属性，tag为button（按钮）时支持
		private Module text;// tag 目前支持类型 plain_text, lark_md，tag为text（文本）时支持

		public String getTag() {
			return tag;
		}

		public String getText_align() {
			return text_align;
		}

		public void setText_align(String text_align) {
			this.text_align = text_align;
		}

		public String getText_size() {
			return text_size;
		}

		public void setText_size(String text_size) {
			this.text_size = text_size;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public Module getAlt() {
			return alt;
		}

		public void setAlt(Module alt) {
			this.alt = alt;
		}

		public String getImg_key() {
			return img_key;
		}

		public void setImg_key(String img_key) {
			this.img_key = img_key;
		}

		public String getMode() {
			return mode;
		}

		public void setMode(String mode) {
			this.mode = mode;
		}

		public boolean isPreview() {
			return preview;
		}

		public void setPreview(boolean preview) {
			this.preview = preview;
		}

		public Boolean isTransparent() {
			return transparent;
		}

		public void setTransparent(Boolean transparent) {
			this.transparent = transparent;
		}

		public Module getText() {
			return text;
		}

		public void setText(Module text) {
			this.text = text;
		}

		public Module getExtra() {
			return extra;
		}

		public void setExtra(Module extra) {
			this.extra = extra;
		}

		public List<Action> getActions() {
			return actions;
		}

		public void setActions(List<Action> actions) {
			this.actions = actions;
		}
	}

}
