/*
 * Keeps one app-wide registry of running AsyncTasks so screens can cancel them in bulk. Callers
 * register each task and remove it when done. cancelTasks cancels and drops every task, while
 * stopRenderTask drops only image tasks, and both delete files whose downloads did not finish.
 */
package com.cn.alsalia.util;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.cn.alsalia.mode.LoadingStatus;
import com.cn.alsalia.net.GetAudioTask;
import com.cn.alsalia.net.GetBitmapTask4Main;

import java.util.Vector;

/**
 * 负责管理耗时操作线程的管理和分配的类
 *
 */
public class TaskManager {
    /**
     * Vector makes each single add, get or remove call synchronized.
     */
    private Vector<AsyncTask<?, ?, ?>> taskList = new Vector<AsyncTask<?, ?, ?>>();
    
    private TaskManager(){}
    
    /**
     * Holder:利用java读取类的规则，保证线程安全。
     *        多个线程同时去读一个类变量，只有一个线程能够启动类加载器并初始化此类。
     *           其它线程可以不用在这儿进行同步，直接进行读取。
     */
    static class SingletonHolder{
    	static TaskManager manager = new TaskManager();
    }

    /**
     * 获取TaskManager的实例。
     * @return TaskManager实例
     */
    public static TaskManager getInstance() {
		return SingletonHolder.manager;
	}
    
    /**
     * 任务池中添加一个新的任务
     * @param task 需要添加的任务
     */
    public void addNewTask(AsyncTask<?, ?, ?> task) {
    	taskList.add(task);
    }
    
    public void removeTask(int idx){
    	taskList.remove(idx);
    }
    
    public void removeTask(AsyncTask<?, ?, ?> task){
    	taskList.remove(task);
    }

    /**
     * 取消任务池中所有的线程，同时清除任务池
     *
     * @param bitmapLoadStatus
     * @param audioLoadStatus
     */
    public void cancelTasks(SparseArray<LoadingStatus> bitmapLoadStatus, SparseArray<LoadingStatus> audioLoadStatus) {
        int i = 0;
        while (taskList.size() > 0) {
            // The paired decrement and increment below cancel out, so i stays 0 and each pass
            // handles and removes the head until the list is empty.
            AsyncTask<?, ?, ?> task = taskList.get(i);
            task.cancel(true);
            if (task instanceof GetBitmapTask4Main) {
            	// SparseArray.get yields null for a position with no status, and null differs from
            	// LOADED, so that task's image file is deleted as well.
            	if(bitmapLoadStatus.get(((GetBitmapTask4Main) task).getPosition()) != LoadingStatus.LOADED){
            		//删除未加载完成的文件
                    FileOperator.deleteExternalFile("img",((GetBitmapTask4Main)task).getFileName());
            	}
            } else if (task instanceof GetAudioTask) {
            	if (audioLoadStatus.get(((GetAudioTask) task).getPosition()) != LoadingStatus.LOADED) {
					FileOperator.deleteExternalFile("audio",((GetAudioTask) task).getFileName());
            	}
            }
            taskList.remove(i);
            --i;
            ++i;
        }
    }
    
    /**
     * 取消Render的所有任务
     * @param bitmapLoadStatus
     */
    public void stopRenderTask(SparseArray<LoadingStatus> bitmapLoadStatus){
    	for(int i=0; i<taskList.size(); ++i){
    		AsyncTask<?, ?, ?> task = taskList.get(i);
    		if(task instanceof GetBitmapTask4Main){
    			// cancel returns false when the task has already finished or was cancelled before,
    			// so a completed download keeps its file.
    			boolean cancelled = task.cancel(true);
    			//删除未加载完成的文件
    			if(cancelled)
    				FileOperator.deleteExternalFile("img",((GetBitmapTask4Main)task).getFileName());
    			taskList.remove(i);
                // Stepping back one index makes up for the shift after removal: removing index 2
                // moves the next task into 2, which is then checked next.
                --i;
    		}
    	}
    }
    
    /**
     * 获取当前正在运行的线程的个数
     * @return Task的个数
     */
    public int getRunningTasksCount(){
    	return taskList.size();
    }
}
