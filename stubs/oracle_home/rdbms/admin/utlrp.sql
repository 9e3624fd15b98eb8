-- Stand-in for the script that recompiles invalid objects; &1 is the degree of
-- parallelism.
CREATE OR REPLACE PACKAGE SYS.UTL_RECOMP AS
  PROCEDURE RECOMP_PARALLEL(threads PLS_INTEGER);
END;
/
CALL SYS.UTL_RECOMP.RECOMP_PARALLEL(&1);
