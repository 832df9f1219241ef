/*
 * Forwards diagnostic thread lookup by number straight to CDiagThreadsVector.
 */
package com.dorlavia.lilliput;

//программный интерфейс Вектор
public class CAppDiagThreadGetter 
{
      public static CBaseDiagThread getThreadByNumber(int number)
      {
          return CDiagThreadsVector.getThreadByNumber(number);
      }


  }
