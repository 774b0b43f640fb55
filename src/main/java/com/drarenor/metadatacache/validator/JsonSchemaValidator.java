/*
 * Parses a JSON request string and checks it against a schema file at the classpath root,
 * returning a SUCCESS result that carries the parsed tree. Bad syntax, null input or input with no
 * content raises BaseException with JSON_SYNTAX_EXCEPTION. The first report message at ERROR level
 * or above raises BaseException with FORMAT_ERROR, its text prefixed by the failing node's pointer
 * when there is one. Compiled schemas are kept per file name in this instance, so repeated checks
 * against one file normally load it once.
 */
package com.drarenor.metadatacache.validator;

import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.enums.ValidateStateEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.fge.jackson.JsonLoader;
import com.github.fge.jsonschema.core.report.LogLevel;
import com.github.fge.jsonschema.core.report.ProcessingMessage;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.main.JsonSchema;
import com.github.fge.jsonschema.main.JsonSchemaFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 依classpath根目錄下的json schema檔驗證請求內容
 */
public class JsonSchemaValidator {

	private static final JsonSchemaFactory FACTORY = JsonSchemaFactory.byDefault();
	/**
	 * FAIL_ON_TRAILING_TOKENS rejects input such as {"a":1} {"b":2}, which holds more than one
	 * value, instead of reading only the first.
	 */
	private final ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
	private final Map<String, JsonSchema> schemas = new ConcurrentHashMap<>();

	public ValidatorResult validate(String pMsg, String pSchemaFileName) throws Exception {
		ValidatorResult tResult = new ValidatorResult();
		JsonNode tContent;
		try {
			tContent = pMsg == null ? null : mapper.readTree(pMsg);
		} catch (JsonProcessingException e) {
			throw new BaseException(e.getOriginalMessage(), getClass(), ValidateStateEnum.JSON_SYNTAX_EXCEPTION);
		}
		// Catches null input together with an empty or whitespace-only string, which parses to no
		// content.
		if (tContent == null || tContent.isMissingNode()) {
			throw new BaseException(getClass(), ValidateStateEnum.JSON_SYNTAX_EXCEPTION);
		}
		// The get and put are two separate steps, so two threads may both load the same file; the
		// later put replaces the earlier schema.
		JsonSchema tSchema = schemas.get(pSchemaFileName);
		if (tSchema == null) {
			// The leading slash makes the name absolute, so "api.json" resolves at the classpath
			// root rather than relative to a package.
			tSchema = FACTORY.getJsonSchema(JsonLoader.fromResource("/" + pSchemaFileName));
			schemas.put(pSchemaFileName, tSchema);
		}
		ProcessingReport tReport = tSchema.validate(tContent);
		if (!tReport.isSuccess()) {
			for (ProcessingMessage tMessage : tReport) {
				// Messages below ERROR, such as warnings, are passed over and do not fail
				// validation.
				if (tMessage.getLogLevel().compareTo(LogLevel.ERROR) < 0) {
					continue;
				}
				JsonNode tError = tMessage.asJson();
				tResult.setState(ValidateStateEnum.FORMAT_ERROR);
				// The pointer is read from the error's JSON under the INSTANCE then POINTER keys;
				// when it is empty the text is the bare message, otherwise it reads like "/data/0:
				// <message>".
				tResult.setErrorNodePath(tError.path(MdcConstant.INSTANCE).path(MdcConstant.POINTER).asText());
				tResult.setMessage(tMessage.getMessage());
				String tText = tResult.getErrorNodePath().isEmpty() ? tResult.getMessage() : tResult.getErrorNodePath() + ": " + tResult.getMessage();
				// Throwing inside the loop reports just the first error even when the report holds
				// several.
				throw new BaseException(tText, getClass(), ValidateStateEnum.FORMAT_ERROR);
			}
		}
		// Reached when the report succeeds or when it holds no message at ERROR level or above.
		tResult.setState(ValidateStateEnum.SUCCESS);
		tResult.setJsonContent(tContent);
		return tResult;
	}
}
