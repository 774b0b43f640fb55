-- Schema of the mdc module (Hibernate validates it: hbm2ddl=validate) and the state code texts.
SET NAMES utf8mb4;
DROP DATABASE IF EXISTS mdc;
CREATE DATABASE mdc DEFAULT CHARACTER SET utf8mb4;
USE mdc;

CREATE TABLE api (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  tenant_id VARCHAR(255),
  package_name VARCHAR(255),
  api_type VARCHAR(255),
  invoked_type VARCHAR(255),
  provider VARCHAR(255),
  category VARCHAR(255),
  url VARCHAR(255),
  api_extend TEXT,
  description_zh_tw VARCHAR(255),
  description_zh_cn VARCHAR(255),
  description_en VARCHAR(255),
  remark_zh_tw VARCHAR(255),
  remark_zh_cn VARCHAR(255),
  remark_en VARCHAR(255),
  build_time DATETIME,
  KEY idx_api_name (name)
);

CREATE TABLE api_version (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  api_id BIGINT,
  version VARCHAR(255),
  approved_status BIGINT,
  idempotency BIT(1) NOT NULL DEFAULT 0,
  build_time DATETIME,
  KEY idx_api_version_api (api_id)
);

CREATE TABLE api_metadata (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  api_version_id BIGINT,
  metadata LONGTEXT,
  build_time DATETIME,
  KEY idx_api_metadata_version (api_version_id)
);

CREATE TABLE api_relation (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  parent_api_name VARCHAR(255),
  sub_api_name VARCHAR(255),
  sub_tenant_id VARCHAR(255),
  create_date DATETIME,
  create_by VARCHAR(255),
  modified_date DATETIME,
  modified_by VARCHAR(255)
);

CREATE TABLE product (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  uid VARCHAR(255),
  eai_uid VARCHAR(255),
  version VARCHAR(255),
  ip VARCHAR(255),
  apid VARCHAR(255),
  gateway_id VARCHAR(255),
  url VARCHAR(255),
  tenant_id VARCHAR(255),
  product_type VARCHAR(255),
  app_id VARCHAR(255),
  setting_eoc_flag INT,
  eoc_setting VARCHAR(255),
  eoc_setting_region VARCHAR(255),
  build_time DATETIME,
  last_update_time DATETIME
);

CREATE TABLE service (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  product_id BIGINT,
  name VARCHAR(255),
  version VARCHAR(255),
  build_time DATETIME,
  KEY idx_service_product (product_id)
);

CREATE TABLE eai_tenant_mapping (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  tenant_id VARCHAR(255),
  eai_uid VARCHAR(255),
  build_time DATETIME
);

CREATE TABLE eoc_intg_mapping (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  eoc_level VARCHAR(255),
  eoc_id VARCHAR(255),
  eoc_name VARCHAR(255),
  intg_name VARCHAR(255),
  intg_id VARCHAR(255),
  tenant_id VARCHAR(255),
  datakey VARCHAR(255),
  product_name VARCHAR(255),
  product_uid VARCHAR(255),
  region_type VARCHAR(255),
  parent_mapping_id BIGINT,
  cloud_mapping_type VARCHAR(255),
  build_time DATETIME,
  KEY idx_eoc_intg_mapping_tenant (tenant_id)
);

CREATE TABLE prd_datakey_mapping (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  product_name VARCHAR(255),
  eoc_level VARCHAR(255),
  field_name VARCHAR(255)
);

CREATE TABLE product_api_dispatch_info (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  product_name VARCHAR(255),
  api_name VARCHAR(255),
  eoc_level VARCHAR(255),
  field_name VARCHAR(255)
);

CREATE TABLE app_support_version (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  tenant_id VARCHAR(255),
  app_id VARCHAR(255),
  app_version VARCHAR(255),
  build_time DATETIME,
  last_update_time DATETIME
);

CREATE TABLE global_param (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  value VARCHAR(2000),
  description VARCHAR(255)
);

CREATE TABLE tenant_eoc_set_info (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  tenant_id VARCHAR(255),
  product_name VARCHAR(255),
  build_time DATETIME
);

CREATE TABLE state_code (
  code VARCHAR(16) NOT NULL PRIMARY KEY,
  description VARCHAR(255),
  description_zh_cn VARCHAR(255),
  description_en_us VARCHAR(255)
);

CREATE TABLE asset_property (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  property_source VARCHAR(255),
  owner_product VARCHAR(255),
  property_type VARCHAR(255),
  code VARCHAR(255),
  name VARCHAR(255),
  content LONGTEXT,
  property_comment VARCHAR(2000),
  create_date DATETIME,
  create_by VARCHAR(255),
  modified_date DATETIME,
  modified_by VARCHAR(255)
);

CREATE TABLE asset_data_model (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  code VARCHAR(255),
  name VARCHAR(255),
  tables LONGTEXT,
  links LONGTEXT,
  create_date DATETIME,
  create_by VARCHAR(255),
  modified_date DATETIME,
  modified_by VARCHAR(255)
);

CREATE TABLE asset_data_query (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  model_id VARCHAR(255),
  code VARCHAR(255),
  name VARCHAR(255),
  playground LONGTEXT,
  create_date DATETIME,
  create_by VARCHAR(255),
  modified_date DATETIME,
  modified_by VARCHAR(255)
);

CREATE TABLE asset_industry (
  industry_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  area VARCHAR(255),
  industry_type VARCHAR(255),
  industry_no VARCHAR(255),
  industry_name VARCHAR(255),
  parent_industry_no VARCHAR(255),
  remark VARCHAR(255),
  create_date DATETIME,
  create_by VARCHAR(255),
  modified_date DATETIME,
  modified_by VARCHAR(255)
);

CREATE TABLE asset_industry_term (
  industry_term_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  industry_id BIGINT,
  industry_term_zh_tw VARCHAR(255),
  industry_term_zh_cn VARCHAR(255),
  industry_term_en_us VARCHAR(255),
  description_zh_tw VARCHAR(255),
  description_zh_cn VARCHAR(255),
  description_en_us VARCHAR(255),
  remark VARCHAR(255),
  create_date DATETIME,
  create_by VARCHAR(255),
  modified_date DATETIME,
  modified_by VARCHAR(255)
);

CREATE TABLE asset_industry_word_dictionary (
  industry_word_dictionary_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  standard_word_no VARCHAR(255),
  standard_word_name_zh_tw VARCHAR(255),
  standard_word_name_zh_cn VARCHAR(255),
  standard_word_name_en_us VARCHAR(255),
  industry_term_id BIGINT,
  manage_status VARCHAR(255),
  remark VARCHAR(255),
  create_date DATETIME,
  create_by VARCHAR(255),
  modified_date DATETIME,
  modified_by VARCHAR(255)
);

CREATE TABLE asset_standard_word_dictionary (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  data_name VARCHAR(255),
  description_zh_tw VARCHAR(255),
  description_zh_cn VARCHAR(255),
  description_en_us VARCHAR(255),
  relate_business_type_id BIGINT,
  relate_dictionary_id BIGINT,
  likeness_word VARCHAR(255),
  standard VARCHAR(255),
  create_date DATETIME,
  create_by VARCHAR(255),
  modified_date DATETIME,
  modified_by VARCHAR(255)
);

CREATE TABLE asset_standard_businesstype (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  data_type VARCHAR(255),
  size VARCHAR(255),
  field_precision VARCHAR(255),
  remark VARCHAR(255),
  create_date DATETIME,
  create_by VARCHAR(255),
  modified_date DATETIME,
  modified_by VARCHAR(255)
);

CREATE TABLE asset_standard_dictionary (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  dictionary_no VARCHAR(255),
  dictionary_name VARCHAR(255),
  content TEXT,
  remark VARCHAR(255),
  create_date DATETIME,
  create_by VARCHAR(255),
  modified_date DATETIME,
  modified_by VARCHAR(255)
);

-- IndustryWordResponse is an @Entity only so the native query of
-- AssetIndustryWordDictionaryDaoImpl.queryByInfo can map its rows; it stays empty.
CREATE TABLE IndustryWordResponse (
  dataName VARCHAR(255) NOT NULL PRIMARY KEY,
  descriptionZhCn VARCHAR(255),
  industryNo VARCHAR(255),
  industryName VARCHAR(255),
  industryTermZhCn VARCHAR(255),
  dataType VARCHAR(255),
  size VARCHAR(255),
  fieldPrecision VARCHAR(255)
);

INSERT INTO state_code (code, description, description_zh_cn, description_en_us) VALUES
('000', '執行成功', '执行成功', 'Success'),
('100', 'JSON語法錯誤', 'JSON语法错误', 'JSON syntax error'),
('101', '格式錯誤', '格式错误', 'Format error'),
('201', 'API名稱不存在', 'API名称不存在', 'API name does not exist'),
('202', '找不到API元數據', '找不到API元数据', 'API metadata not found'),
('203', '找不到API版本', '找不到API版本', 'API version not found'),
('204', '自定義API缺少租戶ID', '自定义API缺少租户ID', 'Custom API has no tenant ID'),
('205', '無法取得token', '无法获取token', 'Token not retrieved'),
('206', '取得OM資訊失敗', '获取OM信息失败', 'Failed to retrieve OM info'),
('207', '找不到應用版本', '找不到应用版本', 'App version not found'),
('208', '找不到租戶ID', '找不到租户ID', 'Tenant ID not found'),
('209', '無法取得使用者角色', '无法获取用户角色', 'User role not retrieved'),
('210', '無法取得租戶類型', '无法获取租户类型', 'Tenant type not retrieved'),
('211', '無法取得EOC企業資訊', '无法获取EOC企业信息', 'EOC enterprise info not retrieved'),
('212', '無法取得EOC公司資訊', '无法获取EOC公司信息', 'EOC company info not retrieved'),
('213', '無法取得EOC工廠資訊', '无法获取EOC工厂信息', 'EOC site info not retrieved'),
('214', '找不到新增產品資訊', '找不到新增产品信息', 'Product info to add not found'),
('215', '請求中沒有新增產品資訊', '请求中没有新增产品信息', 'No product info in the add request'),
('216', '無法取得使用者資訊', '无法获取用户信息', 'User info not retrieved'),
('217', '租戶關聯已存在', '租户关联已存在', 'Tenant relation already exists'),
('218', '參數格式錯誤', '参数格式错误', 'Parameter format error'),
('301', '找不到產品類型', '找不到产品类型', 'Product type not found'),
('304', '父API關聯已存在', '父API关联已存在', 'Parent API relation already exists'),
('310', '更新EOC失敗', '更新EOC失败', 'Failed to update EOC'),
('311', '刪除公司EOC失敗', '删除公司EOC失败', 'Failed to delete company EOC'),
('320', '存在多個產品', '存在多个产品', 'Multiple products found'),
('601', '呼叫EOC失敗', '调用EOC失败', 'EOC call failed'),
('602', '呼叫CAC失敗', '调用CAC失败', 'CAC call failed'),
('603', '呼叫知識圖譜失敗', '调用知识图谱失败', 'Knowledge graph call failed'),
('999', '未預期的錯誤', '未预期的错误', 'Unexpected error');
