/*
 * Key names and dotted path strings for asset records, including keys for nested content tables
 * and fields.
 */
package com.drarenor.metadatacache.constant;

public class AssetConstant {

    public static final String PROPERTY_SOURCE = "property_source";
    public static final String OWNER_PRODUCT = "owner_product";
    public static final String PROPERTY_TYPE = "property_type";
    public static final String DATA = "data";
    public static final String ID = "id";
    public static final String CODE = "code";
    public static final String NAME = "name";
    public static final String TABLES = "tables";
    public static final String LINKS = "links";
    public static final String TYPE = "type";
    public static final String MODEL_ID = "model_id";
    public static final String PLAY_GROUND = "playground";
    public static final String STANDARD_WORD_NO = "standard_word_no"; //标准词根编号
    //标准词根名称
    public static final String STANDARD_WORD_NAME = "standard_word_name";
    //行业术语
    public static final String INDUSTRY_TERM = "industry_term";
    //资产内容信息
    public static final String PROPERTY_CONTENT = "property_content";
    public static final String CONTENT = "content";



    public static final String FROM = "from";
    public static final String SIZE = "size";
    public static final String COUNT = "count";
    public static final String API_VERSION_ID = "api_version_id";
    public static final String METADATA = "metadata";
    /**
     * Each dotted path joins CONTENT, TABLES and NAME, and the second puts fields between tables
     * and name, so renaming any of those keys means updating these paths too.
     */
    public static final String CONTENT_TABLES_NAME = "content.tables.name";
    public static final String CONTENT_TABLES_FIELDS_NAME = "content.tables.fields.name";
    //资产备注
    public static final String PROPERTY_COMMENT = "property_comment";
    /**
     * Starts with a dot, so joining it right after a field name such as name yields name.keyword
     * with no extra separator.
     */
    public static final String KEYWORD = ".keyword";


}
