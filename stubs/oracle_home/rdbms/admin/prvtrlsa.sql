-- Stand-in for the row level security package body of SYS.DBMS_RLS.
CREATE OR REPLACE PACKAGE BODY SYS.DBMS_RLS AS
  PROCEDURE ADD_POLICY(object_schema VARCHAR2, object_name VARCHAR2, policy_name VARCHAR2) IS
  BEGIN
    NULL;
  END;
END;
/
