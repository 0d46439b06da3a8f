/*
 * Holds a language code and an optional country code and normalises them so that only the zh/TW
 * pair is kept as given and every other pair becomes plain English. It then formats the pair as an
 * identifier joined by a hyphen or an underscore.
 */
package com.alterel.settings;

import android.text.TextUtils;

import com.alterel.boost.R;

public class LanguageCountry{
	public static String LANGUAGE_OPTION_DEFAULT		= "language_default";
	public static String LANGUAGE_OPTION_EN				= "en";	
	public static String LANGUAGE_OPTION_TW				= "tw";
	public static String LANGUAGE_OPTION_ZH				= "zh";
	public static String COUNTRY_OPTION_DEFAULT			= "country_default";
	public static String COUNTRY_OPTION_CN				= "CN";
	public static String COUNTRY_OPTION_TW				= "TW";
	
	private String mLanguage		= "";
	private String mCountry			= "";	
	/**
	 * String resource id of the display name, set by `matchLanguageName`.
	 */
	private int mLanguageNameResId  = 0;
	private boolean mbLanguageCheck = false;	// 是否选择
	
	public LanguageCountry(String language) { 
		this.mLanguage = language;
		this.matchLanguageName();
	} 
	
	/**
	 * A null country is stored as empty, so the getters below return just the language.
	 */
	public LanguageCountry(String language, String country) { 
		this.mLanguage = language;
		if(null == country) {
			this.mCountry = "";
		} else {
			this.mCountry = country;
		}
		this.matchLanguageName();
	}
	
	/**
	 * Matching ignores case but leaves the stored case alone: ("ZH","tw") stays as given, while
	 * ("zh","CN"), ("zh") alone and ("fr","FR") all become "en" with no country. `mLanguage` must
	 * not be null, because `equalsIgnoreCase` is called on it.
	 */
	public void matchLanguageName() {
		this.mLanguageNameResId = R.string.settings_language_en;
		// 语言
		if(this.mLanguage.equalsIgnoreCase(LANGUAGE_OPTION_ZH)) {
			// 中国繁体
			if(this.mCountry.equalsIgnoreCase(COUNTRY_OPTION_TW)) {
				this.mLanguageNameResId = R.string.settings_language_zh_tw;
			}			
		}
		
		// 未识别语言当英文默认处理
		if(this.mLanguageNameResId == R.string.settings_language_en) {
			this.mLanguage = LANGUAGE_OPTION_EN;
			this.mCountry = "";
		}
	}
	
	// ID值
	public String getLanguage() {
		return this.mLanguage;
	}
	
	// ID值( - )
	public String getLanguageWithCountry() {
		// For example "zh-TW"; with no country the result is just the language, such as "en".
		String result = "";
		if(TextUtils.isEmpty(this.mCountry)) {
			result = this.mLanguage;
		} else {
			result = this.mLanguage + "-" + this.mCountry;
		}
		return result;
	}
	
	// ID值( _ )
	public String getLanguageWithCountryUnderline() {
		// The same as `getLanguageWithCountry` but joined by an underscore, for example "zh_TW".
		String result = "";
		if(TextUtils.isEmpty(this.mCountry)) {
			result = this.mLanguage;
		} else {
			result = this.mLanguage + "_" + this.mCountry;
		}
		return result;
	}
	
	public String getCountry() {
		return this.mCountry;
	}
}
