/*
 * Turns a shelf's books into display groups, each either a single unfiled book or every book of
 * one folder, and moves books between folders, with all reads and writes going through DBUtils for
 * one book type. handleData and getFolderList both start from DBUtils.getFolderList(type), collect
 * candidate folder ids, and remove each id once that folder's group has been added, so no folder
 * appears twice. One lazily created instance is shared through getInstance.
 */
package com.ixneren.microbookroom.utils;

import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.Folder;

import java.util.ArrayList;
import java.util.List;

public class DataUtils {
    private static DataUtils dataUtils;

    private DataUtils(){

    }

    public static DataUtils getInstance(){
        if (dataUtils==null){
            synchronized (DataUtils.class){
                if (dataUtils==null){
                    dataUtils=new DataUtils();
                }
            }
        }
        return dataUtils;
    }


    /**
     * The order of list sets the order of the result, and a folder's group appears where the first
     * of its books occurs. Example: list [A(0), B(5), C(5), D(0)], with folder 5 holding B and C,
     * gives [[A], [B, C], [D]]. Books whose folder id is not among the kept folders are left out.
     */
    public List<List<BookInfoNew>> handleData(List<BookInfoNew> list,int type){//处理数据 文件夹 普通书籍 文件夹标识为0
        List<List<BookInfoNew>> rList = new ArrayList<>();

        List<Integer> fidlist=new ArrayList<>();
        List<Folder> folderList=DBUtils.getInstance().getFolderList(type);
        LogUtils.e("-----文件夹id---", folderList.toString() + "");
        for(int i=0;i<folderList.size();i++){
            // Every folder of this type whose book list is null or empty is deleted from the
            // database as a side effect, and only non-empty folders are kept in fidlist.
            if(!fidlist.contains(folderList.get(i).getId())){
                List<BookInfoNew> bookList=DBUtils.getInstance().getBookListByFolderId(folderList.get(i).getId(),type);
                if(bookList==null||bookList.size()==0){//如果文件夹中没有书籍
                    DBUtils.getInstance().deleteFolderById(folderList.get(i).getId());
                }else{
                    fidlist.add(folderList.get(i).getId());
                }
            }
        }
        LogUtils.e("-----文件夹id---", fidlist.toString() + "");

        for (int i=0;i<list.size();i++){
            BookInfoNew info=list.get(i);
            if(info.getFolderId()==0){//不在文件夹中
                List<BookInfoNew> tempList=new ArrayList<>();
                tempList.add(info);
                rList.add(tempList);
            }else{
                Integer fid=info.getFolderId();
                if(fidlist.contains(fid)){//如果在文件夹中，并且尚未被放入rList
                   // The group is read again from the database, so it holds every book in the
                   // folder, not only the ones present in list.
                   List<BookInfoNew> folderBooks=DBUtils.getInstance().getBookListByFolderId(fid,type);
                    if(folderBooks!=null&&folderBooks.size()>0){
                        rList.add(folderBooks);
                    }
                    // fid is an Integer, so remove(Object) drops the id by value rather than by
                    // index, and later books of the same folder then fail the contains check.
                    fidlist.remove(fid);
                }
            }
        }
        return rList;
    }

    public void moveToNewFolder(List<BookInfoNew> list,String folderName){
        Folder folder=new Folder();
        folder.setFolderName(folderName);
        if(list!=null&&list.size()>0){
            folder.setBookType(list.get(0).getBookType());
        }
        DBUtils.getInstance().createFolder(folder);
        LogUtils.e("-----新建文件夹", folder.toString());
        // folder.getId() is read after createFolder, so each book is given whatever id the folder
        // holds once that call returns.
        for(int i=0;i<list.size();i++){
            BookInfoNew info=list.get(i);
            DBUtils.getInstance().updateBookFolderByBookId(info.getBookId(),folder.getId());
        }
    }

    public void moveToFolderByFolderId(List<BookInfoNew> list,int folderid){
        for(int i=0;i<list.size();i++){
            BookInfoNew info=list.get(i);
            DBUtils.getInstance().updateBookFolderByBookId(info.getBookId(),folderid);
        }
    }

    /**
     * Builds the target groups for the selected books slist: the unfiled books first unless the
     * whole selection is already unfiled, then every non-empty folder of this type except the one
     * the whole selection shares. slist must not be empty, because its first element is read.
     * Example: a selection entirely in folder 3, with folders {3, 7}, gives [unfiled books, folder
     * 7].
     */
    public List<List<BookInfoNew>> getFolderList(int type, List<BookInfoNew> slist) {//按文件夹分组获取书籍列表
        List<List<BookInfoNew>> rList=new ArrayList<>();
        List<Integer> fidlist=new ArrayList<>();
        List<Folder> folderList=DBUtils.getInstance().getFolderList(type);
        for(int i=0;i<folderList.size();i++){
            if(!fidlist.contains(folderList.get(i).getId())){
                fidlist.add(folderList.get(i).getId());
            }
        }
        LogUtils.e("--------", fidlist.toString()+"");
            Integer fids=slist.get(0).getFolderId();//第一本书的文件夹id
            boolean allIn=true;
            for(int i=0;i<slist.size();i++){
                int fid=slist.get(i).getFolderId();
                if(fid!=fids){
                    allIn=false;
                    break;
                }
            }
        if(allIn){//在同一个文件夹中
            if(fids!=0){//如果文件夹id不为0，即在文件夹里面
                List<BookInfoNew> folderlist1=DBUtils.getInstance().getBookListByFolderId(0,type);//不在文件夹中的书籍
                rList.add(folderlist1);
            }
            // fids is an Integer, so this removes the shared folder id by value and keeps that
            // folder out of the groups below.
            fidlist.remove(fids);
        }else{
            List<BookInfoNew> folderlist1=DBUtils.getInstance().getBookListByFolderId(0,type);//不在文件夹中的书籍
            rList.add(folderlist1);
        }
        //添加尚未被添加的文件夹(选中的书籍)
        for(int i=0;i<fidlist.size();i++){
            List<BookInfoNew> infoList=DBUtils.getInstance().getBookListByFolderId(fidlist.get(i),type);//添加尚未被添加的其他文件夹
            if(infoList!=null&&infoList.size()>0){
                rList.add(infoList);
            }
        }
        return  rList;
    }
}
