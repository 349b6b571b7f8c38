package com.mx.talbetia.lord.common.util.getaddress;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的省、市、区：名称、编号 (aid) 及下一级列表 (JSON 文本)；regionId 为最后选中的一级的编号。
 * 通过 Bundle ("city") 交给调用者。
 */
public class City implements Parcelable {
	private String province;
	private String city;
	private String district;
	private String provinceCode;
	private String cityCode;
	private String districtCode;
	private String provinceNext;
	private String cityNext;
	private String districtNext;
	private String regionId;

	public City() {
	}

	private City(Parcel in) {
		province = in.readString();
		city = in.readString();
		district = in.readString();
		provinceCode = in.readString();
		cityCode = in.readString();
		districtCode = in.readString();
		provinceNext = in.readString();
		cityNext = in.readString();
		districtNext = in.readString();
		regionId = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 顺序须与 City(Parcel) 一致
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(district);
		dest.writeString(provinceCode);
		dest.writeString(cityCode);
		dest.writeString(districtCode);
		dest.writeString(provinceNext);
		dest.writeString(cityNext);
		dest.writeString(districtNext);
		dest.writeString(regionId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		@Override
		public City createFromParcel(Parcel in) {
			return new City(in);
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDistrictCode() {
		return districtCode;
	}

	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}

	public String getProvinceNext() {
		return provinceNext;
	}

	public void setProvinceNext(String provinceNext) {
		this.provinceNext = provinceNext;
	}

	public String getCityNext() {
		return cityNext;
	}

	public void setCityNext(String cityNext) {
		this.cityNext = cityNext;
	}

	public void setDistrictNext(String districtNext) {
		this.districtNext = districtNext;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}
}
