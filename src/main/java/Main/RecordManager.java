/*
 * Keeps one RMS record store open by name and reads and writes int values in it, each stored as
 * one four-byte big-endian record. The constructor opens or creates the store; add, set, read and
 * hasRecords all work on that handle until closeStore is called. Checked exceptions are printed
 * and turned into default results: 0 from add and read, false from hasRecords.
 */
package Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

///////////////////////////////////////////////////////////////////////////
//
//            RecordManager  记录管理器
//     此类中方法用于对以int方式存储的应用记录进行读取和写入
//
//Usage:
//PARAM：store:RecordStore对象        要读取或写入的数据
///////////////////////////////////////////////////////////////////////////
public final class RecordManager {
	
	public RecordStore store;
    private String _name;
 
    public RecordManager(String name) {
    	_name = name;
    	store = openStore();
    }
    
  //打开数据库
    public final RecordStore openStore()
	{
		RecordStore result = null;
		
		try 
		{
			// The true flag creates the store when none of that name exists yet.
			result = RecordStore.openRecordStore(_name , true);
		} 
		catch (RecordStoreFullException e){e.printStackTrace();} 
		catch ( RecordStoreNotFoundException e) {e.printStackTrace(); } 
		catch (RecordStoreException e){ e.printStackTrace();}
		
		return result;
	}
    
    //关闭数据库
	public final void closeStore()
	{
		try 
		{
			// After closing, the handle stays in store, so later calls fail with
			// RecordStoreNotOpenException, which they print.
			store.closeRecordStore();
		} 
		catch (RecordStoreNotOpenException e) {	e.printStackTrace(); } 
		catch (RecordStoreException e) { e.printStackTrace(); }
	}
	
	//增加一个记录
	public final int addIntRecord(int value)
	{
		// 0 is returned on failure; RMS record IDs start at 1, so 0 never names a real record.
		int result = 0;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		try 
		{
			d.writeInt(value);
			byte [] byteValue = b.toByteArray();
			// Returns the ID of the new record, which callers pass to setIntRecord and
			// readIntRecord.
			result = store.addRecord(byteValue, 0, byteValue.length);
			d.close();
			b.close();		
		} 
		catch (IOException e){ e.printStackTrace(); } 
		catch (RecordStoreNotOpenException e) {	e.printStackTrace(); } 
		catch (RecordStoreFullException e) {e.printStackTrace();} 
		catch (RecordStoreException e) { e.printStackTrace(); }
		return result;		
	}

	//设置(更改)一个记录
	public final void setIntRecord(int value, int index)//index:RecodrID
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		try 
		{
			d.writeInt(value);
			byte [] byteValue = b.toByteArray();
			// Replaces the whole record with the new four bytes; index must be an ID returned by
			// addIntRecord.
			store.setRecord(index, byteValue, 0, byteValue.length);
			d.close();
			b.close();		
		} 
		catch (IOException e){ e.printStackTrace(); } 
		catch (RecordStoreNotOpenException e) {	e.printStackTrace(); } 
		catch (InvalidRecordIDException e) { e.printStackTrace(); }
		catch (RecordStoreFullException e) {e.printStackTrace();} 
		catch (RecordStoreException e) { e.printStackTrace(); }
	}
	
	//判断数据库是否存有记录
	public final boolean hasRecords()
	{
		boolean has = false;
		try {
			// Reports false both for an empty store and when the count cannot be read.
			if (store.getNumRecords()>0){
				has = true;
			}else{
				has = false;
			}
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		}
		return has;
	}
	
	//读取一个记录
	public final int readIntRecord(int id)
	{
		int value =0;
		try 
		{
			byte [] data = store.getRecord(id);
			ByteArrayInputStream b = new ByteArrayInputStream(data);
			DataInputStream d = new DataInputStream(b);
			// Only the first four bytes are read; a failed read returns 0, the same as a stored 0.
			value = d.readInt();
			
		} 
		catch (RecordStoreNotOpenException e) {e.printStackTrace(); } 
		catch (InvalidRecordIDException e) {e.printStackTrace();} 
		catch (RecordStoreException e) {e.printStackTrace(); } 
		catch (IOException e) 
		{ 
			e.printStackTrace(); 
		}
		return value;	
	}
}
