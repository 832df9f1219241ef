package com.dorlavia.lilliput;

import java.io.InputStream;

public class CGpsInterface {

	public class CCoordinates {
		private int mSetFlag = 0;

		public boolean isSet() {
			return ((mSetFlag & 0x0F) == 0x0F);
		}

		private int mLatitude; // 10^-4 of minutes
		public void setLatitude(float f) {
			mSetFlag |= 0x01;
			mLatitude = (int)(f*10000);
		}

		public int getLatitude() {
			return mLatitude;
		}

		private int mLongitude; // 10^-4 of minutes
		public void setLongitude(float f) {
			mSetFlag |= 0x04;
			mLongitude = (int)(f*10000);
		}

		public int getLongitude() {
			return mLongitude;
		}

		private boolean mIsNorth;

		public void setIsNorth(boolean v) {
			mSetFlag |= 0x02;
			mIsNorth = v;
		}

		public void setIsEast(boolean v) {
			mSetFlag |= 0x08;
			mIsEast = v;
		}

		private boolean mIsEast;

		public boolean getIsNorth() {
			return mIsNorth;
		}

		public boolean getIsEast() {
			return mIsEast;
		}

	}

	public class CMessage {
	}

	public class CMessageRMC extends CMessage {

		private int					mSpeed;
		private CCoordinates 		mCoordinates;

		public CMessageRMC(String sPar) {
			mCoordinates = new CCoordinates();
			CIniParams Par = new CIniParams(sPar, ",");
			String s = Par.getParam(); // time

			s = Par.getParam(); // flags

			float f = Par.getParamFloat(-1);
			if (f >= 0) {
				mCoordinates.setLatitude(f);
			}

			s = Par.getParam();
			mCoordinates.setIsNorth(s.equals("N"));

			f = Par.getParamFloat(-1);
			if (f >= 0) {
				mCoordinates.setLongitude(f);
			}

			s = Par.getParam();
			mCoordinates.setIsEast(s.equals("E"));

			f = Par.getParamFloat(-1);
			if (f >= 0) {
				setSpeed(f);
			}

		}

		public CCoordinates getCoordinates() {
			return mCoordinates;
		}

		public void setSpeed(float knots) {
			mSpeed = (int)(knots*18.52);
		}

		public int getSpeed() {
			return mSpeed; // in 0.1 km/h
		}

	}

	public interface IGetData {
		void getRMC(CMessageRMC M);
	}

	protected IGetData mGetDataIntf = null;

	public boolean init(String DevPath) {
		return true;
	}

	public void setGetDataInterface(IGetData getData) {
		mGetDataIntf = getData;
	}

	protected boolean processStringNMEA(String S) {
		boolean Res = false;
		if (S.length() >= 7) {
			if (S.indexOf('$') == 0) {
				if (S.indexOf(',') == 6) {
					String Talker = S.substring(1, 3);
					String SentenceID = S.substring(3, 6);
					if (Talker.equals("GP")) {
						S = S.substring(7);
						if (SentenceID.equals("RMC")) {
							if (mGetDataIntf != null) {
								mGetDataIntf.getRMC(new CMessageRMC(S));
							}
						}
						Res = true;
					}
				}
			}
		}
		return Res;
	}

	protected InputStream mInputStream;

}
