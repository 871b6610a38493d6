-- The model library that DownLoad reads; load it into database rtdb.
CREATE TABLE IF NOT EXISTS s_context (id varchar(64), context_name varchar(64), context_cn_name varchar(64), `describe` varchar(255));
CREATE TABLE IF NOT EXISTS s_app (id varchar(64), app_name varchar(64), app_cn_name varchar(64), `describe` varchar(255), context varchar(64));
CREATE TABLE IF NOT EXISTS s_tableinfo (id varchar(64), table_id varchar(64), table_name varchar(64), table_cn_name varchar(64), `describe` varchar(255), isdownload varchar(1), app varchar(255), issystemtable varchar(1));
CREATE TABLE IF NOT EXISTS s_columninfo (id varchar(64), column_id varchar(64), table_id varchar(64), column_name varchar(64), column_cn_name varchar(64), `describe` varchar(255), data_type varchar(64), isdownload varchar(1), isforeign varchar(1));
CREATE TABLE IF NOT EXISTS d_indicatorinfo (id varchar(64), table_id varchar(64));
