-- Stand-in for the row level security package specification: creates SYS.DBMS_RLS.
CREATE OR REPLACE PACKAGE SYS.DBMS_RLS AS
  PROCEDURE ADD_POLICY(object_schema VARCHAR2, object_name VARCHAR2, policy_name VARCHAR2);
END;
/
