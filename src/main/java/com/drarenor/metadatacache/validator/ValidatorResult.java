package com.drarenor.metadatacache.validator;

import com.drarenor.metadatacache.enums.ValidateStateEnum;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * 驗證結果物件
 *
 */
public class ValidatorResult {

	/**
	 * A plain mutable holder. No constructor sets anything, so every field stays null until its
	 * setter runs, and the setters accept null without checks.
	 */
	private ValidateStateEnum state;
	private JsonNode jsonContent;
	/**
	 * Only set when validation reports an error. Callers should check for null before using it.
	 */
	private String errorNodePath;
	private String message;
	/**
	 * 驗證狀態取得
	 * @return ValidateStateEnum
	 */
	public ValidateStateEnum getState() {
		return state;
	}
	/**
	 * 驗證狀態設定
	 * @param state
	 */
	public void setState(ValidateStateEnum state) {
		this.state = state;
	}
	/**
	 * 驗證物件取得
	 * @return JsonNode
	 */
	public JsonNode getJsonContent() {
		return jsonContent;
	}
	/**
	 * 驗證物件設定
	 * @param jsonContent
	 */
	public void setJsonContent(JsonNode jsonContent) {
		this.jsonContent = jsonContent;
	}
	/**
	 * error Node Path
	 * @return String
	 */
	public String getErrorNodePath() {
		return errorNodePath;
	}

	/**
	 * 設定 error Node Path
	 * @param errorNodePath
	 */
	public void setErrorNodePath(String errorNodePath) {
		this.errorNodePath = errorNodePath;
	}
	/**
	 * 錯誤訊息取得
	 * @return String
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * 訊息設定
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

}
